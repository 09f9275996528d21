/*
 * Shows the user's referral code with a title and a description, and shares an invite text through
 * the system share chooser. onCreate registers with the default EventBus and then, if online,
 * shows the loader and starts ApiHitIntentService with api_name "invites_get_api". The reply comes
 * back as an IntentServiceResult posted on the bus and handled on the main thread by ApiResult.
 * ApiResult either toasts on "failed" or parses the JSON into fields. setValues writes those
 * fields to the views, and shareInviteEarnMessage puts them in the share intent.
 */
package com.ellavel.user.menu.inviteandearn.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.customwidgets.CustomTextViewBold
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class InviteAndEarnActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mContext: Context
    private var mLoader: Dialog? = null

    /**
     * These start as empty strings and change only after a response with status "1". Sharing
     * before then sends an empty subject and text.
     */
    private var description = ""
    private var title_message = ""
    private var message = ""
    private var subject = ""
    private var currency = ""
    private var referral_code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_and_earn)
        mContext = this
        // Subscribed until destroyed, so a result posted while the screen is in the background
        // still reaches it.
        EventBus.getDefault().register(this)
        onClickListener()
        // Runs after registration, so the result of the request it starts already has a
        // subscriber.
        initialization()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun onClickListener() {
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<CustomTextViewRegular>(R.id.invite_earn_share_tv).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Each click looks the views up again and compares their ids, which equal the R.id
            // constants used when the listeners were set.
            findViewById<ImageView>(R.id.close_iv).id -> {
                finish()
            }
            findViewById<CustomTextViewRegular>(R.id.invite_earn_share_tv).id -> {
                shareInviteEarnMessage()
            }
        }
    }

    private fun shareInviteEarnMessage() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
    }

    private fun initialization() {
        mLoader = Loader(this).create()
        startInvitesGetApi()
    }

    //InvitesGet Api
    fun startInvitesGetApi() {
        // Offline, nothing is shown or requested, so the labels keep their layout values.
        if (AppUtils.isConnectedToInternet(mContext)) {
            mLoader?.show();
            val intent = Intent(applicationContext, ApiHitIntentService::class.java)
            intent.putExtra("api_name", "invites_get_api");
            // The intent carries only the API name; the service chooses the request from it.
            startService(intent)
        }
    }

    // Called on the main thread when an IntentServiceResult is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        // The loader is dismissed for every posted result, including results for other API names.
        mLoader?.dismiss()
        val finalresponse = intentServiceResult.resultValue
        if (intentServiceResult.apiName.equals("invites_get_api")) {
            // "failed" is the string this code treats as the service's failure marker. Any other
            // value is parsed as JSON.
            if (finalresponse.equals("failed")) {
                Toast.makeText(mContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT).show();
            }else{
                invitesGetApiParser(finalresponse)
            }
        }

    }

    private fun invitesGetApiParser(finalresponse: String) {
        val `object` = JSONObject(finalresponse)
        try {
            // When the status is not "1", the fields keep their earlier values, but setValues
            // still runs and shows them.
            if (`object`.optString("status", "").equals("1")) {
                // If "response" is absent, this returns null and the next line throws. The catch
                // then skips setValues.
                val responseObject = `object`.optJSONObject("response")
                referral_code = responseObject.optString("referral_code", "")
                currency = responseObject.optString("currency", "")
                subject = responseObject.optString("subject", "")
                message = responseObject.optString("message", "")
                title_message = responseObject.optString("title", "")
                description = responseObject.optString("description", "")

            }

            setValues()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setValues() {
        // Only the title, description and code are shown here. The subject and message are used
        // only when sharing.
        findViewById<CustomTextViewRegular>(R.id.invite_earn_main_label_tv).text = title_message
        findViewById<CustomTextViewRegular>(R.id.invite_earn_share_info_label_tv).text = description
        findViewById<CustomTextViewBold>(R.id.invite_earn_share_code_tv).text = referral_code
    }
}
