/*
 * Lets the user pick the app language from English and Spanish, apply it to the running resources
 * and, when opened from the menu, report it to the server. initialization builds one row per
 * name/code pair and marks the stored language as selected. Row taps keep exactly one row flagged
 * and record its code. The change button stores and applies the locale. On the menu path it starts
 * ApiHitIntentService, whose reply arrives as an IntentServiceResult on the EventBus subscriber,
 * is parsed and is shown in a PkDialog. Other launches just finish.
 */
package com.ellavel.user.menu.languagesetting.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ellavel.user.Chat.Dialog.PkDialog
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.extras.Loader
import com.ellavel.user.menu.languagesetting.adapter.SettingLanguageAdapter
import com.ellavel.user.menu.languagesetting.model.languagePojo
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LanguageSettingActivity : AppCompatActivity() {

    private lateinit var mContext: Context
    private lateinit var iv_back: ImageView
    private lateinit var change_language: TextView
    private lateinit var listView: ListView
    private lateinit var session: SessionManager
    private var dialog: Dialog? = null
    private lateinit var mLoader: Dialog
    private var driver_id: String = ""
    private val languages_spn = ArrayList<String>()
    private lateinit var LanguageName: ArrayList<String>
    private lateinit var LanguageCode: ArrayList<String>
    private lateinit var mLangArrayList: ArrayList<languagePojo>
    private var settingLanguageAdapter: SettingLanguageAdapter? = null
    private var  SelecteLanguageCode:String=""
    var mLanguageSessionManager: LanguageSessionManager? = null
    private var  mFromPage:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_setting)

        mContext = this
        // Subscribed until destroyed, so a result posted while the screen is in the background
        // still reaches it.
        EventBus.getDefault().register(this)
        getIntentValues()
        initialization()

        try {
            iv_back .setOnClickListener({ view ->
                finish()
            })

            // Keeps a single selection: tapping position 1 of the two rows sets row 0 to "0", row
            // 1 to "1" and SelecteLanguageCode to "es".
            listView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->

                for(s in 0 until mLangArrayList.size){
                    if(position==s){
                        mLangArrayList.get(s).select_image="1"
                        SelecteLanguageCode= mLangArrayList.get(s).language_code
                    }else{
                        mLangArrayList.get(s).select_image="0"
                    }
                }
                settingLanguageAdapter?.notifyDataSetChanged()

            })

            change_language.setOnClickListener({

                val myLocale: Locale
                // Any code other than "en" or "es" falls back to English, so the stored language
                // is always one of the two.
                when (SelecteLanguageCode) {
                    "en" -> {
                        myLocale = Locale("en")
                        mLanguageSessionManager?.setAppLanguage("en")
                    }
                    "es" -> {
                        myLocale = Locale("es")
                        mLanguageSessionManager?.setAppLanguage("es")
                    }

                    else -> {
                        myLocale = Locale("en")
                        mLanguageSessionManager?.setAppLanguage("en")
                    }
                }

                // Changing the default locale and the resource configuration affects strings
                // loaded from now on. Views that are already shown keep their current text.
                Locale.setDefault(myLocale)
                val config = Configuration()
                config.locale = myLocale
                resources.updateConfiguration(config, resources.displayMetrics)

                // Only a "from_page" of "menu" (in any case) sends the choice to the server. Any
                // other value, including a missing extra, closes the screen at once.
                if(mFromPage.equals("menu",ignoreCase = true)){
                    // Reads back the value just stored, so the request carries the same code that
                    // was applied locally.
                    val lang:String = mLanguageSessionManager?.getAppLanguage()!!
                    startSetLanguageApi(lang)
                }else{
                    finish()
                }


            })



        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * getStringExtra is only read when the extra is present, so a missing "from_page" leaves
     * mFromPage empty.
     */
    private fun getIntentValues() {
        if (intent.hasExtra("from_page")) {
            mFromPage = intent.getStringExtra("from_page")
        } else {
            mFromPage = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initialization() {
        session = SessionManager(mContext)

        mLoader = Loader(this).create()
        mLanguageSessionManager = LanguageSessionManager(applicationContext)

        change_language=findViewById(R.id.tv_change_language)
        iv_back = findViewById(R.id.iv_back)
        listView=findViewById(R.id.language_list)

        // Seeds the selection from the stored language, so pressing the change button without
        // tapping a row re-applies the current language.
        SelecteLanguageCode= mLanguageSessionManager!!.getAppLanguage()

        mLangArrayList = ArrayList<languagePojo>()

        LanguageName= ArrayList<String>()
        LanguageName.add(resources.getString(R.string.english))
        LanguageName.add(resources.getString(R.string.spanish))

        LanguageCode= ArrayList<String>()
        LanguageCode.add("en")
        LanguageCode.add("es")

        try {

            for (s in 0 until LanguageName.size) {
                var pojo = languagePojo()
                pojo.language_name = LanguageName.get(s)
                pojo.language_code = LanguageCode.get(s)
                // The case-insensitive match marks the row for the stored code. If the stored code
                // matches neither code, no row is checked.
                if (LanguageCode.get(s).equals(SelecteLanguageCode,ignoreCase = true)) {
                    pojo.select_image = "1"
                } else {
                    pojo.select_image = "0"
                }
                mLangArrayList.add(pojo)
            }
            settingLanguageAdapter = SettingLanguageAdapter(this, mLangArrayList)
            listView!!.setAdapter(settingLanguageAdapter)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Without a connection, nothing is sent and the loader is not shown. With one, the loader
     * stays up until ApiResult dismisses it.
     */
    fun startSetLanguageApi(lang:String) {
        if (AppUtils.isConnectedToInternet(mContext)) {
            mLoader!!.show()
            val intent = Intent(applicationContext, ApiHitIntentService::class.java)
            intent.putExtra("api_name", "set_language_api")
            intent.putExtra("language", lang)
            startService(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        val resultValue = intentServiceResult.resultValue
        // The bus delivers every IntentServiceResult to this subscriber, so results for other api
        // names are ignored here.
        if (intentServiceResult.apiName.equals("set_language_api")) {
            // "failed" means the request itself failed. Any other value is treated as a JSON body
            // and parsed.
            if (resultValue.equals("failed")) {
                mLoader!!.dismiss()
                Toast.makeText(mContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT).show()
            } else {
                mLoader!!.dismiss()
                setLanguageApiParser(resultValue)
            }
        }
    }

    /**
     * Expects "status" and "response" keys. A status of "1" counts as success, and any other
     * status shows the response text as an error.
     */
    private fun setLanguageApiParser(response: String) {
        try {
            val object1 = JSONObject(response)
            val status = object1.getString("status")
            val responses = object1.getString("response")

            if(status.equals("1",ignoreCase = true)){
                val title = resources.getString(R.string.ok)
                Alert(title, responses)
            }else{
                val title = resources.getString(R.string.app_name)
                Alert_sorry(title, responses)
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT).show()
        }
    }

    private fun Alert(title: String, message: String) {
        val mDialog = PkDialog(mContext!!)
        mDialog.setDialogTitle(title)
        mDialog.setDialogMessage(message)
        mDialog.setPositiveButton(resources.getString(R.string.ok), View.OnClickListener {
            mDialog.dismiss()
            val intent = Intent(mContext, BookingLandingActivity::class.java)
            // Clearing the task finishes the screens behind this one, so the landing screen is
            // started again under the newly applied locale.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        mDialog.show()
    }

    /**
     * The error dialog only closes itself, so the user stays on this screen and can pick again.
     */
    private fun Alert_sorry(title: String, message: String) {
        val dialog = PkDialog(mContext!!)
        dialog.setDialogTitle(title)
        dialog.setDialogMessage(message)
        dialog.setPositiveButton(resources.getString(R.string.ok), View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }
}
