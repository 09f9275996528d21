/*
 * Collects a feedback subject and message and posts them, along with the session's user id and API
 * header, through a Retrofit call. A tap on submit runs validation, then a connectivity check,
 * then the request. The loader dialog is shown for each attempt. It is dismissed on a response,
 * when the retries run out, or when the activity is destroyed. A failed request re-enters the same
 * connectivity check, so a retry that finds the device offline stops with the no-internet alert.
 */
package com.ellavel.user.menu.feedback

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ellavel.user.R
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.network.retrofit.RetrofitInterface
import com.ellavel.user.session.SessionManager
import java.util.HashMap
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackPage : AppCompatActivity(), View.OnClickListener {

    //Activity
    private lateinit var mContext: Activity

    //Views
    private lateinit var mBackLay: RelativeLayout
    private lateinit var mSubmitTv: TextView

    //EditTexts
    private lateinit var mSubjectEt: EditText
    private lateinit var mMessageEt: EditText

    //Utils
    private lateinit var mSessionManager: SessionManager
    private var mLoader: Dialog? = null
    /**
     * Retries left for failed requests. It is loaded from SessionManager in init and again after
     * every response, and onFailure decrements it.
     */
    private var mRetryCount = 0

    //Retrofit
    private var apiCall: Call<ResponseBody>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_page)
        mContext = this@FeedbackPage
        init()
    }


    private fun init() {
        // Created once and reused by every attempt, so a retry calls show on a dialog that may
        // already be visible.
        mLoader = Loader(mContext).create()

        mSessionManager = SessionManager(mContext)
        mRetryCount = mSessionManager.getRetryCount()

        mBackLay = findViewById(R.id.activity_feedback_page_layout_back)
        mSubmitTv = findViewById(R.id.activity_feedback_page_text_view_submit)
        mSubjectEt = findViewById(R.id.activity_feedback_page_edit_text_subject)
        mMessageEt = findViewById(R.id.activity_feedback_page_edit_text_message)

        initializeOnClick()
    }


    private fun initializeOnClick() {
        mBackLay.setOnClickListener(this)
        mSubmitTv.setOnClickListener(this)
    }


    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.activity_feedback_page_layout_back -> {
                finish()
            }
            R.id.activity_feedback_page_text_view_submit -> {
                validateUserInput()
            }
        }
    }


    private fun validateUserInput() {
        // isEmpty checks length only, so whitespace-only text passes. The subject is checked
        // first, so when both fields are empty only the subject toast appears.
        if (mSubjectEt.text.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.please_enter_subject), Toast.LENGTH_SHORT).show()
        } else {
            if (mMessageEt.text.isEmpty()) {
                Toast.makeText(mContext, getString(R.string.please_enter_message), Toast.LENGTH_SHORT).show()
            } else {
                sendFeeback()
            }
        }
    }


    private fun sendFeeback() {
        // When offline, no request is made and a loader left by a failed attempt is dismissed.
        if (FunUtils().isConnectedToInternet(mContext)) {
            sendFeedbackApi()
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }


    //FeedbackApi
    private fun sendFeedbackApi() {
        mLoader?.show()

        val params: HashMap<String, String> = HashMap()
        // The fields are re-read on every attempt, so a retry sends whatever text the fields hold
        // at that point.
        params["id"] = mSessionManager.getUserId()
        params["user_type"] = "user"
        params["subject"] = mSubjectEt.text.toString()
        params["message"] = mMessageEt.text.toString()

        // Logs the full payload, including the user's message, at error level.
        Log.e("sendFeedbackParams", params.toString())

        val retrofitInterface: RetrofitInterface = RetrofitInstance.getInstance()
        apiCall = retrofitInterface.sendFeedbackApi(mSessionManager.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // Restores the full retry budget so the next submission is not limited by
                    // earlier failures.
                    mRetryCount = mSessionManager.getRetryCount()
                    mLoader?.dismiss()

                    // A non-success status or a missing body dismisses the loader and shows
                    // nothing, with no retry.
                    if (response.isSuccessful && response.body() != null) {
                        val sendFeedbackRes = response.body()?.string()
                        Log.e("sendFeedbackRes", sendFeedbackRes)

                        // A body that is not JSON, or a missing "status" or "message" key, throws
                        // JSONException. The catch below only prints it, so the user sees no
                        // message.
                        val sendFeedbackObj = JSONObject(sendFeedbackRes!!)
                        // Only the presence of the key matters, not its value.
                        if (sendFeedbackObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {
                            // On success the message is nested under "response". Otherwise it is
                            // read from the top level.
                            if (sendFeedbackObj.getString("status") == "1") {
                                Toast.makeText(mContext, sendFeedbackObj.getJSONObject("response").getString("message"), Toast.LENGTH_SHORT).show()
                                // The fields are cleared only on success, so a failed submission
                                // keeps the user's text for another try.
                                mSubjectEt.setText(null)
                                mMessageEt.setText(null)
                            } else {
                                Toast.makeText(mContext, sendFeedbackObj.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Post-decrement: with a count of 2, two more attempts run before giving up. The
                // loader stays visible across retries and is dismissed when the count runs out,
                // or at once for a call cancelled by onDestroy, which is not retried.
                if (!call.isCanceled && mRetryCount-- > 0) sendFeeback() else {
                    mLoader?.dismiss()
                }
                Log.e("sendFeedbackError", "error")
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        apiCall?.cancel()
        // Dismissing here keeps the dialog from outliving the activity's window.
        mLoader?.dismiss()
    }
}
