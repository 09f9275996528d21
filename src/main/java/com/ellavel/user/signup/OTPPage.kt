/*
 * Collects a six-digit one-time code across six single-character boxes and checks it against the
 * code passed in the launching Intent. A match leads to login, to a phone-number change, or on to
 * registration. onCreate reads the extras, binds views, wires the listeners and starts a
 * once-per-second loop. That loop hides the submit and resend controls while a stored wrong-code
 * block for this phone number is still running. Wrong login codes are counted in SessionManager
 * and escalate from timed blocks to a server call. Requests share one apiCall field, which
 * onDestroy cancels along with the polling loop.
 */
package com.ellavel.user.signup

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.customwidgets.CustomTextViewMedium
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager

import java.util.Calendar
import java.util.Locale

import mumayank.com.airlocationlibrary.AirLocation

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the back, next and resend clicks itself through onClick; the six boxes get their own
 * text and key listeners, built in onCreate.
 */
class OTPPage : AppCompatActivity(), View.OnClickListener {

    /**
     * Submit button, hidden and shown again by the block logic in validateOtp and checkOtpBlock.
     */
    private lateinit var mNextIv: ImageView
    /**
     * Boxes one to six each hold one character; validateOtp joins them in this order to form the
     * entered code.
     */
    private lateinit var mEditText1: EditText
    private lateinit var mEditText2: EditText
    private lateinit var mEditText3: EditText
    private lateinit var mEditText4: EditText
    private lateinit var mEditText5: EditText
    private lateinit var mEditText6: EditText
    /**
     * Label whose layout text gets the country code and phone number appended in init.
     */
    private lateinit var mSendToTv: TextView

    private var mUserName = ""
    private var mEmail = ""
    private var mCountryCode = ""
    private var mPhoneNumber = ""
    private var mPassWord = ""
    /**
     * Expected code, first from the "otp" extra and replaced by parseResendOtpResponse when a
     * resend reports a development status. validateOtp compares the joined boxes with it, and the
     * login and number-change requests send it.
     */
    private var mOtp = ""
    /**
     * Optional "action" extra, empty when missing. "login" turns on wrong-attempt counting, and
     * "register" sends a matching code on to RegisterEmailActivity.
     */
    private var mAction = ""
    private var mOtpStatus = ""
    private var mReferralCode = ""

    private var mBackIv: ImageView? = null

    /**
     * Created in init; many methods force-unwrap it, so nothing that touches it may run before
     * init.
     */
    private var mSessionManager: SessionManager? = null
    private var mLanguageSessionManager: LanguageSessionManager? = null
    /**
     * Loader dialog shown at the start of each request and dismissed on a response, on the final
     * failure, or in onDestroy.
     */
    private var mLoader: Dialog? = null
    private var mContext: Activity? = null
    private var airLocation: AirLocation? = null
    /**
     * Holds only the latest request, because each API method overwrites it, so onDestroy can
     * cancel only the one started last.
     */
    private var apiCall: Call<ResponseBody>? = null

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the main thread's
     * looper and the block check may touch views.
     */
    private var mHandlerOtpCheck: android.os.Handler? = null
    /**
     * checkOtpBlock reposts this same runnable, so a single initial post keeps it firing every
     * second until onDestroy removes it.
     */
    private val otpBlockCheckRunnable = Runnable {
        checkOtpBlock()
    }

    /*Variable to store retry count*/
    private var mRetryCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_otp_page)
        mContext = this
        // Order matters: init puts mCountryCode and mPhoneNumber into the label and mOtp into the
        // boxes, so the extras must be read first. initializeOnClick needs mBackIv and mNextIv,
        // which init binds.
        getIntentValues()
        init()
        initializeOnClick()

        // A zero delay still queues the first check behind onCreate, so it runs after init has
        // created the session manager.
        mHandlerOtpCheck = android.os.Handler()
        mHandlerOtpCheck?.postDelayed(otpBlockCheckRunnable, 0)
        // All six text watchers share one scheme. An insert of more than two characters at once is
        // spread across the six boxes. Otherwise each box keeps a single character and moves focus
        // forward once filled.
        mEditText1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Multi-character insert: character i goes into box i+1 for i from 0 to 5, and
                // anything past the sixth is ignored. For "482913", box one gets "4" and box six
                // gets "3", and focus ends on box six. Each setText and append re-enters the
                // target box's own watcher, which is what advances focus while filling.
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    // Typed input: if the box now holds more than one character, the last one is
                    // dropped and the rest written back, so "37" becomes "3". That rewrite
                    // re-enters this watcher with one character, and focus moves to box two; a
                    // single character just advances focus.
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText1.setText("")
                        mEditText1.append(s1)
                        mEditText2.requestFocus()
                    } else if (s.length == 1) {
                        mEditText2.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Box two repeats box one's watcher, moving forward to box three, and also handles the box
        // becoming empty.
        mEditText2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText2.setText("")
                        mEditText2.append(s1)
                        mEditText3.requestFocus()
                    } else if (s.length == 1) {
                        mEditText3.requestFocus()
                    } else if (s.isEmpty()) {
                        mEditText1.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Boxes three to five repeat box two's watcher, with the forward and backward targets
        // shifted along by one box each.
        mEditText3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText3.setText("")
                        mEditText3.append(s1)
                        mEditText4.requestFocus()
                    } else if (s.length == 1) {
                        mEditText4.requestFocus()
                    } else if (s.isEmpty()) {
                        mEditText2.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        mEditText4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText4.setText("")
                        mEditText4.append(s1)
                        mEditText5.requestFocus()
                    } else if (s.length == 1) {
                        mEditText5.requestFocus()
                    } else if (s.isEmpty()) {
                        mEditText3.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        mEditText5.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText5.setText("")
                        mEditText5.append(s1)
                        mEditText6.requestFocus()
                    } else if (s.length == 1) {
                        mEditText6.requestFocus()
                    } else if (s.isEmpty()) {
                        mEditText4.requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // In the last box there is no forward move: a second character is trimmed off the same
        // way, but focus stays here.
        mEditText6.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 2) {
                    for (i in 0 until count) {
                        if (i == 0) {
                            mEditText1.setText("")
                            mEditText1.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 1) {
                            mEditText2.setText("")
                            mEditText2.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 2) {
                            mEditText3.setText("")
                            mEditText3.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 3) {
                            mEditText4.setText("")
                            mEditText4.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 4) {
                            mEditText5.setText("")
                            mEditText5.append(s.subSequence(i, i + 1).toString())
                        } else if (i == 5) {
                            mEditText6.setText("")
                            mEditText6.append(s.subSequence(i, i + 1).toString())
                            mEditText6.requestFocus()
                        }
                    }
                } else {
                    val s1 = StringBuilder()
                    s1.append(s)
                    if (s.length > 1) {
                        s1.deleteCharAt(s.length - 1)
                        mEditText6.setText("")
                        mEditText6.append(s1)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The delete key clears the box and returns false, so the EditText still runs its own key
        // handling. Box one has no earlier box, so focus stays put.
        mEditText1.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText1.setText("")
            }
            false
        }

        // Delete in boxes two to six clears that box and moves focus one box back, so repeated
        // presses walk the cursor toward box one.
        mEditText2.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText2.setText("")
                mEditText1.requestFocus()
            }
            false
        }
        mEditText3.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText3.setText("")
                mEditText2.requestFocus()
            }
            false
        }
        mEditText4.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText4.setText("")
                mEditText3.requestFocus()
            }
            false
        }
        mEditText5.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText5.setText("")
                mEditText4.requestFocus()
            }
            false
        }
        mEditText6.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                mEditText6.setText("")
                mEditText5.requestFocus()
            }
            false
        }
    }

    /**
     * countryCode and action are optional and stay empty when absent. otp, otpStatus and
     * phoneNumber are asserted non-null, so launching without any of them throws
     * NullPointerException here.
     */
    private fun getIntentValues() {
        if (intent != null) {
            if (intent.hasExtra("countryCode")) {
                mCountryCode = intent.getStringExtra("countryCode")!!
            }
            mOtp = intent.getStringExtra("otp")!!
            mOtpStatus = intent.getStringExtra("otpStatus")!!
            mPhoneNumber = intent.getStringExtra("phoneNumber")!!
            if (intent.hasExtra("action")) {
                mAction = intent.getStringExtra("action")!!
            }
        }
    }

    private fun onClickCopy() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.text.isNotEmpty()) {
            mEditText1.setText(clipboard.text[0].toString())
            mEditText2.setText(clipboard.text[1].toString())
            mEditText3.setText(clipboard.text[2].toString())
            mEditText4.setText(clipboard.text[3].toString())
            mEditText5.setText(clipboard.text[4].toString())
            mEditText6.setText(clipboard.text[5].toString())
        }
    }

    private fun init() {
        // The loader is built from mContext, so this needs onCreate to have set mContext = this
        // first.
        mLoader = Loader(mContext!!).create()

        // One EditText per OTP digit
        mEditText1 = findViewById(R.id.et_otp_page_otp_one)
        mEditText2 = findViewById(R.id.et_otp_page_otp_two)
        mEditText3 = findViewById(R.id.et_otp_page_otp_three)
        mEditText4 = findViewById(R.id.et_otp_page_otp_four)
        mEditText5 = findViewById(R.id.et_otp_page_otp_five)
        mEditText6 = findViewById(R.id.et_otp_page_otp_six)

        mNextIv = findViewById(R.id.iv_next)
        mSendToTv = findViewById(R.id.tv_otp_page_label_code_sent)
        // With otpStatus "development" in any letter case, the expected code is typed in for the
        // user. mOtp must have at least six characters. The text watchers are only attached later
        // in onCreate, so this prefill doesn't move focus.
        if (intent.getStringExtra("otpStatus").equals("development", ignoreCase = true)) {
            mEditText1.setText(mOtp[0].toString())
            mEditText2.setText(mOtp[1].toString())
            mEditText3.setText(mOtp[2].toString())
            mEditText4.setText(mOtp[3].toString())
            mEditText5.setText(mOtp[4].toString())
            mEditText6.setText(mOtp[5].toString())
        }

        // Empty click listener on box one only; the boxes are otherwise driven by their text and
        // key listeners.
        mEditText1.setOnClickListener { }
        // Back button
        mBackIv = findViewById(R.id.iv_otp_page_back)

        // Initializing session
        mSessionManager = SessionManager(mContext!!)
        mLanguageSessionManager = LanguageSessionManager(applicationContext)
        /*Retry count*/
        mRetryCount = mSessionManager!!.getRetryCount()

        // Builds the label as its layout text, a space, the country code, a space, and the phone
        // number; an empty country code still leaves both spaces.
        val text = "${mSendToTv.text} $mCountryCode $mPhoneNumber"
        mSendToTv.text = text

    }

    /**
     * Runs once per second. It acts only when the stored block status is 1 and the blocked number
     * equals this screen's number, so a block stored for another number leaves the controls alone.
     */
    private fun checkOtpBlock() {
        if (mSessionManager?.getIncorrectOtpStatus() != null) {
            if (mSessionManager?.getIncorrectOtpStatus() == 1) {
                val incorrectOtpNumber = mSessionManager?.getIncorrectOtpNumber()!!
                if (incorrectOtpNumber == mPhoneNumber) {
                    val otpLapseTime = mSessionManager?.getIncorrectOtpBlockInterval()
                    val time = mSessionManager?.getIncorrectOtpTime()
                    val cal = Calendar.getInstance()
                    val date = cal.time
                    val currentTime=date.time
                    // Elapsed time in whole, truncated minutes from stored epoch milliseconds.
                    // Stored 10:00:00 and now 10:04:30 give 270 seconds and diffMinute 4, so with
                    // an interval of 5 the controls stay hidden. At 10:05:00 diffMinute reaches 5
                    // and the block lifts.
                    val difference = (currentTime - time!!.toLong()) / 1000
                    val diffMinute = difference / 60
                    val diffHours = diffMinute / 60
                    if (diffMinute.toInt() < otpLapseTime!!) {
                        val resend = findViewById<CustomTextViewMedium>(R.id.tvResendCode)
                        resend.visibility = View.GONE
                        mNextIv.visibility = View.GONE
                    } else {
                        // Lifting the block clears only the status flag. The wrong-attempt count
                        // is kept, so the next wrong login code moves on to the next tier.
                        mSessionManager?.setIncorrectOtpStatus(0)
                        val resend = findViewById<CustomTextViewMedium>(R.id.tvResendCode)
                        resend.visibility = View.VISIBLE
                        mNextIv.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Reschedules every time, even when no block applies, so polling continues until onDestroy
        // removes the runnable.
        mHandlerOtpCheck?.postDelayed(otpBlockCheckRunnable, 1000)
    }

    // Initializing onclick listeners
    private fun initializeOnClick() {
        mBackIv?.setOnClickListener(this)
        // The resend view is looked up by id here and again in onClick; all three clicks route to
        // this activity's onClick.
        findViewById<CustomTextViewMedium>(R.id.tvResendCode).setOnClickListener(this)
        mNextIv.setOnClickListener(this)
    }

    @SuppressLint("MissingPermission")
    override fun onClick(v: View?) {
        val id = v?.id
        // when tests its branches in order: next first, then back, then resend. Each branch value
        // is a view id, and a null v gives a null id that matches none unless mBackIv is also
        // unset.
        when (id) {
            R.id.iv_next -> validateOtp()

            mBackIv?.id -> finish()

            //Re-Sending OTP
            findViewById<CustomTextViewMedium>(R.id.tvResendCode).id -> {
                // The resend type comes first from whichever launching-screen extra is present,
                // then from mAction. With none of them, the click does nothing.
                when {
                    intent.hasExtra("fromRegisterPage") -> {
                        resendOtp("register")
                    }
                    intent.hasExtra("fromProfilePage") -> {
                        resendOtp("change")
                    }
                    intent.hasExtra("fromForgotPasswordPage") -> {
                        resendOtp("forgot")
                    }
                    mAction == "login" -> {
                        resendOtp("login")
                    }
                    mAction == "register" -> {
                        resendOtp("register")
                    }
                }
            }

        }
    }

    /**
     * Checks connectivity before every resend, including the automatic retries from resendOtpApi's
     * failure handler. When offline it shows the no-internet alert instead of sending.
     */
    private fun resendOtp(action: String) {
        if (FunUtils().isConnectedToInternet(mContext)) {
            resendOtpApi(action)
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    @SuppressLint("MissingPermission")
    private fun validateOtp() {

        val enteredOtp = mEditText1.text.toString() + "" + mEditText2.text.toString() + "" + mEditText3.text.toString() + "" +
                mEditText4.text.toString() + "" + mEditText5.text.toString() + "" + mEditText6.text.toString()
        // Validating OTP field
        when {
            // Empty only when all six boxes are empty; a partly filled code such as "123" falls
            // through to the mismatch branch.
            enteredOtp.isEmpty() -> Toast.makeText(
                mContext,
                getString(R.string.kindly_enter_your_otp),
                Toast.LENGTH_SHORT
            ).show()
            // Compared with the locally held mOtp, so a wrong code is rejected without any network
            // call.
            enteredOtp != mOtp -> {
                // Only login attempts are counted, and the count lives in SessionManager, so it
                // outlasts this screen. Counts 1 and 2 just warn. 3, 4 and 5 start blocks whose
                // stored number matches the 60 seconds, 5 and 10 minutes in the toasts. 6 asks the
                // server, and 7 onward warn again.
                if (mAction == "login") {
                    val incorrectOtpCount = mSessionManager?.getIncorrectOtpCount()!!
                    val count = incorrectOtpCount + 1
                    mSessionManager?.setIncorrectOtpCount(count)
                    when (count) {
                        3 -> {
                            val cal = Calendar.getInstance()
                            val date = cal.time
                            val currentTime = date.time
                            // Stores the current epoch milliseconds with the phone number, so
                            // checkOtpBlock can time the block and tie it to this number. The
                            // controls are hidden at once rather than at the next poll.
                            mSessionManager?.setIncorrectOtpTime(currentTime.toString(), 1, mPhoneNumber)
                            mSessionManager?.setIncorrectOtpStatus(1)
                            val resend = findViewById<CustomTextViewMedium>(R.id.tvResendCode)
                            resend.visibility = View.GONE
                            mNextIv.visibility = View.GONE
                            Toast.makeText(mContext, "Wait for 60 seconds and try again", Toast.LENGTH_SHORT).show()
                        }
                        4 -> {
                            val cal = Calendar.getInstance()
                            val date = cal.time
                            val currentTime = date.time
                            mSessionManager?.setIncorrectOtpTime(currentTime.toString(), 5, mPhoneNumber)
                            mSessionManager?.setIncorrectOtpStatus(1)
                            val resend = findViewById<CustomTextViewMedium>(R.id.tvResendCode)
                            resend.visibility = View.GONE
                            mNextIv.visibility = View.GONE
                            Toast.makeText(mContext, "Wait for 5 mins and try again", Toast.LENGTH_SHORT).show()
                        }
                        5 -> {
                            val cal = Calendar.getInstance()
                            val date = cal.time
                            val currentTime = date.time
                            mSessionManager?.setIncorrectOtpTime(currentTime.toString(), 10, mPhoneNumber)
                            mSessionManager?.setIncorrectOtpStatus(1)
                            val resend = findViewById<CustomTextViewMedium>(R.id.tvResendCode)
                            resend.visibility = View.GONE
                            mNextIv.visibility = View.GONE
                            Toast.makeText(mContext, "Wait for 10 mins and try again", Toast.LENGTH_SHORT).show()
                        }
                        6 -> {
                            // Sixth wrong code: on status "1" the server call resets all local
                            // counters and closes the screen.
                            updateBlockStatusApi()
                        }
                        else -> {
                            Toast.makeText(mContext, getString(R.string.please_enter_valid_otp), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.please_enter_valid_otp), Toast.LENGTH_SHORT).show()
                }
            }
            // Reached only when the code matches and the device is online. "register" opens
            // RegisterEmailActivity without extras. The profile extra goes to the number-change
            // request. Everything else logs in with zero coordinates.
            FunUtils().isConnectedToInternet(mContext) -> {
                if (mAction == "register") {
                    startActivity(
                        Intent(
                            mContext,
                            RegisterEmailActivity::class.java
                        )
                    )
                } else if (intent.hasExtra("fromProfilePage")) {
                    /*Mobile Number change page*/
                    submitMobileNumberChangeOtpApi()
                } else {
                    // Device strings take the forms "DEVICE MODEL (PRODUCT)" and
                    // "RELEASE(SDK_INT)", built from android.os.Build.
                    callLoginAPI(
                        0.0,
                        0.0,
                        Build.DEVICE + " " + Build.MODEL + " (" + Build.PRODUCT + ")",
                        Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                    )
                }
            }
            else -> {
                FunUtils().showNoInternetAlert(mContext)
            }
        }
    }

    /**
     * API call to user login section
     */
    private fun callLoginAPI(latitude: Double, longitude: Double, device_model: String, device_os: String) {
        mLoader?.show()
        val params = HashMap<String, String>()
        params["phone_number"] = mPhoneNumber
        params["country_code"] = mCountryCode
        params["otp"] = mOtp
        params["gcm_id"] = MyFirebaseMessagingService().getFcmId(this)
        params["latitude"] = latitude.toString()
        params["longitude"] = longitude.toString()
        params["device_model"] = device_model
        params["device_os"] = device_os
        Log.e("deviceToken", "")
        apiCall = RetrofitInstance.getInstance().loginUserApi(mSessionManager!!.getApiHeader(), params)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    /*Refreshing retry count*/
                    mRetryCount = mSessionManager!!.getRetryCount()

                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        // JSONObject throws on a null or malformed body; the catch only prints it,
                        // and the screen stays as it was.
                        val responseObj = JSONObject(responseStr)
                        parseSubmitOtpResponse(responseObj)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitOtpError", "" + t.message)
                mLoader?.dismiss()
            }
        })
    }

    /**
     * Called on the sixth wrong login code. Status "1" clears the stored block time, status and
     * count, shows the server message and closes the screen. Any other status or a failure only
     * dismisses the loader, leaving the count at 6.
     */
    private fun updateBlockStatusApi() {
        mLoader?.show()
        val params = HashMap<String, String>()
        params["dial_code"] = mCountryCode!!
        params["mobile_number"] = mPhoneNumber!!

        apiCall = RetrofitInstance.getInstance().otpBlockUpdateApi(mSessionManager!!.getApiHeader(), params)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        val responseObj = JSONObject(responseStr)
                        if (responseObj.getString("status") == "1") {
                            val message = responseObj.getString("message")
                            mSessionManager?.setIncorrectOtpTime("", 0, "")
                            mSessionManager?.setIncorrectOtpStatus(0)
                            mSessionManager?.setIncorrectOtpCount(0)
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                            finish()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitOtpError", "" + t.message)
                mLoader?.dismiss()
            }
        })

    }

    /**
     * API call to change mobile number
     */
    private fun submitMobileNumberChangeOtpApi() {
        mLoader?.show()
        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["country_code"] = mCountryCode!!
        params["phone_number"] = mPhoneNumber!!
        params["otp"] = mOtp


        apiCall = RetrofitInstance.getInstance().updatePhoneNumberApi(mSessionManager!!.getApiHeader(), params)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    /*Refreshing retry count*/
                    mRetryCount = mSessionManager!!.getRetryCount()

                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        Log.e("submitMobOtpResponse", responseStr)
                        val responseObj = JSONObject(responseStr)
                        if (responseObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {
                            if (responseObj.getString("status") == "1") {
                                val message = responseObj.getString("response")
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                val message = responseObj.getString("response")
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitMobOtpError", "" + t.message)
                /*Retry until the retry count runs out*/
                if (!call.isCanceled && mRetryCount-- > 0) {
                    validateOtp()
                } else {
                    mLoader?.dismiss()
                }

            }
        })
    }

    private fun submitRegisterOtpApi(latitude: Double, longitude: Double) {
        mLoader?.show()
        val params = HashMap<String, String>()
        params["user_name"] = mUserName
        params["email"] = mEmail
        params["password"] = mPassWord
        params["phone_number"] = mPhoneNumber
        params["country_code"] = mCountryCode
        params["referal_code"] = mReferralCode
        params["gcm_id"] = MyFirebaseMessagingService().getFcmId(this)
        params["latitude"] = latitude.toString()
        params["longitude"] = longitude.toString()
        apiCall = RetrofitInstance.getInstance().submitOtpApi(mSessionManager!!.getApiHeader(), params)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    /*Refreshing retry count*/
                    mRetryCount = mSessionManager!!.getRetryCount()

                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        val responseObj = JSONObject(responseStr)
                        parseSubmitOtpResponse(responseObj)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitOtpError", "" + t.message)
                /*Retry until the retry count runs out*/
                if (!call.isCanceled && mRetryCount-- > 0) {
                    validateOtp()
                } else {
                    mLoader?.dismiss()
                }

            }
        })
    }

    /**
     * Status "1" stores the session, the wallet details and the XMPP credentials, applies the
     * account language, then opens the next screen. Any other status toasts the "message" field.
     * Every field is read with getString, so a single missing key throws JSONException; the catch
     * prints it and skips the rest, including navigation.
     */
    private fun parseSubmitOtpResponse(response: JSONObject) {
        try {
            if (response.getString("status") == "1") {
                mSessionManager?.createLoginSession(
                    response.getString("email"),
                    response.getString("user_id"),
                    response.getString("user_name"),
                    response.getString("user_image"),
                    response.getString("country_code"),
                    response.getString("phone_number"),
                    response.getString("referal_code"),
                    response.getString("category"),
                    response.getString("key")
                )
                mSessionManager?.setUserProfileImage(response.getString("user_image"))
                mSessionManager?.let {
                    val currencyCode = response.getString("currency")
                    // The currency code from the response is turned into a symbol, then stored
                    // together with the wallet amount string.
                    val currencySymbol = CurrencyCodeToSymbol.getCurrencySymbol(currencyCode)
                    val walletAmtStr = response.getString("wallet_amount")
                    it.setWalletDetails(currencySymbol, walletAmtStr)
                }

                mSessionManager?.setXmppCredentials(response.getString("user_id"), response.getString("sec_key"))
                var locale: Locale
                val language = response.getString("lang_code")
                // Only "en" and "es" are recognised; any other lang_code falls back to "en".
                when (language) {
                    "en" -> {
                        locale = Locale("en")
                        mLanguageSessionManager?.setAppLanguage("en")
                    }
                    "es" -> {
                        locale = Locale("es")
                        mLanguageSessionManager?.setAppLanguage("es")
                    }
                    else -> {
                        locale = Locale("en")
                        mLanguageSessionManager?.setAppLanguage("en")
                    }
                }
                // Changes the process default locale and this activity's resources configuration;
                // the same code was just saved through LanguageSessionManager.
                Locale.setDefault(locale)
                val config = Configuration()
                config.locale = locale
                resources.updateConfiguration(config, resources.displayMetrics)
                // Both coarse and fine location must already be granted to go straight to
                // BookingLandingActivity. Missing either opens LocationPermissionActivity, and
                // this screen stays on the back stack.
                if (ContextCompat.checkSelfPermission(
                        mContext!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (ContextCompat.checkSelfPermission(
                            mContext!!,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val intent = Intent(this, BookingLandingActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every activity already in the
                        // task, this one included, so back can't return to the code screen. The
                        // local intent here shadows the activity's own intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)

                    } else {
                        startActivity(Intent(this, LocationPermissionActivity::class.java))
                    }
                } else {
                    startActivity(Intent(this, LocationPermissionActivity::class.java))
                }

            } else {
                Toast.makeText(this.mContext, response.getString("message"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * API call for Resend Otp
     */
    private fun resendOtpApi(action: String) {
        mLoader?.show()
        val params = HashMap<String, String>()
        params["type"] = action
        params["user_id"] = mSessionManager!!.getUserId()
        params["mobile_number"] = mPhoneNumber!!
        params["dail_code"] = mCountryCode!!
        params["email"] = mEmail!!

        Log.e("resendOtpParams", params.toString())
        apiCall = RetrofitInstance.getInstance().resendOtpApi(mSessionManager!!.getApiHeader(), params)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mLoader?.dismiss()

                    /*Refreshing retry count*/
                    mRetryCount = mSessionManager!!.getRetryCount()

                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        Log.e("resendOtpResponse", responseStr)


                        // responseStr is asserted non-null; body() was checked just above, and
                        // string() consumes the body, so it is read only once.
                        parseResendOtpResponse(responseStr!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("resendOtpError", "" + t.message)

                /*Retry until the retry count runs out*/
                if (!call.isCanceled && mRetryCount-- > 0) {
                    resendOtp(action)
                } else {
                    mLoader?.dismiss()
                }
            }
        })
    }

    /**
     * On status "1", "otp_status" is checked first and "sms_status" only when it is absent. A
     * development otp_status replaces mOtp from "otp" and fills the boxes. A development
     * sms_status replaces mOtp from "verification_code" without filling them. Other values leave
     * mOtp unchanged.
     */
    private fun parseResendOtpResponse(responseStr: String) {
        try {
            val responseObj = JSONObject(responseStr)
            if (responseObj.getString("status") == "1") {
                if (responseObj.has("otp_status")) {
                    if (responseObj.getString("otp_status").equals("development",true)) {
                        mOtp = responseObj.getString("otp")
                        // The new code needs at least six characters. Unlike the prefill in init,
                        // the watchers are attached by now, so each setText also pushes focus
                        // forward.
                        mEditText1.setText(mOtp.get(0).toString())
                        mEditText2.setText(mOtp.get(1).toString())
                        mEditText3.setText(mOtp.get(2).toString())
                        mEditText4.setText(mOtp.get(3).toString())
                        mEditText5.setText(mOtp.get(4).toString())
                        mEditText6.setText(mOtp.get(5).toString())
                    }
                } else if (responseObj.has("sms_status")) {
                    if (responseObj.getString("sms_status").equals("development",true)) {
                        mOtp = responseObj.getString("verification_code")
                    }
                }
            } else {
                Toast.makeText(mContext, responseObj.getString("response"), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: java.lang.Exception) {
            (e.printStackTrace())
        }
    }

    /**
     * Request code 10 with RESULT_OK passes RESULT_OK back to this screen's caller and closes it;
     * any other code or result is left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mResetPasswordRequestCode) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Dismissing the loader keeps the dialog window from outliving the activity. Cancelling
     * apiCall makes its onFailure see isCanceled, so no retry starts after destruction. Removing
     * the runnable ends the once-per-second block check.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLoader?.dismiss()
        apiCall?.cancel()

        mHandlerOtpCheck?.removeCallbacks(otpBlockCheckRunnable)
    }

    /**
     * Declared last, but like every property initializer it runs in the constructor, so it already
     * holds 10 before onActivityResult can be called.
     */
    private val mResetPasswordRequestCode = 10
}
