/*
 * Activity that shows the signed-in user's profile and lets them edit the name, phone number and
 * picture. On start it fetches the profile from the server and fills the fields, keeping the
 * loaded name, phone and country code as baselines. Text watchers compare the fields against those
 * baselines to show save buttons, and losing focus sends an update when the text differs. A
 * successful phone update opens OTPPage, and a camera or gallery picture comes back through
 * onActivityResult and is uploaded. All network calls share the loader dialog, the apiCall field
 * and a retry budget read from SessionManager.
 */
package com.ellavel.user.menu.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.ellavel.user.R
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.menu.profile.modal.ProfileDetailsResponse
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.ellavel.user.signup.OTPPage
import com.squareup.picasso.Picasso

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles clicks itself: initialiseOnClick registers this activity on eight views, and onClick
 * dispatches on the view id.
 */
class ProfilePage : AppCompatActivity(), View.OnClickListener {

    private lateinit var mBackLay: RelativeLayout
    private lateinit var mMainLay: FrameLayout
    private lateinit var mNameEt: EditText
    /**
     * Edit-icon layouts: shown while the matching field is not being edited, and tapping one moves
     * focus into its field.
     */
    private lateinit var mNameIvLay: RelativeLayout
    private lateinit var mPhoneIvLay: RelativeLayout
    /**
     * The email is only displayed; no code here sends it to the server.
     */
    private lateinit var mEmailEt: TextView
    private lateinit var mCountryCodeTv: TextView
    private lateinit var mPhoneNumberEt: EditText
    private lateinit var mProfileImageLay: RelativeLayout
    private lateinit var mProfileIv: ImageView
    /**
     * Save layouts: the text watchers show them only while the field differs from its baseline,
     * and tapping one just clears focus so the focus listener sends the update.
     */
    private lateinit var mNameSaveLay: RelativeLayout
    private lateinit var mMobileSaveLay: RelativeLayout

    /**
     * Set in onCreate before init runs; most later calls unwrap it with !!, so nothing may use it
     * before onCreate.
     */
    var mContext: Activity? = null
    private var mSessionManager: SessionManager? = null
    private var mLoader: Dialog? = null
    /**
     * Last values confirmed by the server. The watchers and focus listeners compare the edit texts
     * against these to decide whether to show a save button or send an update.
     */
    private var mName = ""
    private var mPhoneNumber = ""
    private var mCountryCode = ""
    /**
     * Retry budget shared by every request, reloaded from SessionManager in init and after each
     * response. onFailure post-decrements it: from 2, the first failure tests 2 > 0 and retries
     * (now 1), the second tests 1 > 0 and retries (now 0), and the third tests 0 > 0, so it stops
     * and dismisses the loader, giving three attempts in all.
     */
    private var mRetryCount = 0

    private val mShareCountryCodePickerRequestCode = 1
    /**
     * Request codes: onRequestPermissionsResult matches 10, and onActivityResult separates gallery
     * (2) from camera (3).
     */
    private val mReadStoragePermissionCode = 10
    private val mImageFromGalleryRequestCode = 2
    val mRC_TAKE_PHOTO = 3
    /**
     * Set only after an upload the server accepts; both back paths then return RESULT_OK to the
     * caller.
     */
    private var mHasProfileImageChanged = false

    /**
     * Holds the most recent request; each API method overwrites it.
     */
    private var apiCall: Call<ResponseBody>? = null

    private var bitmap: Bitmap? = null
    /**
     * The file that uploadImageToServer reads. openCamera sets it before launching the camera, and
     * the gallery branch sets it when it copies the picked image.
     */
    var imageFilePath: File? = null
    /**
     * Set only by openCamera; it is the camera's output target, and the camera result branch tests
     * it.
     */
    var imageFileUri: Uri? = null


    /**
     * The layout must be set before init, because init looks up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_page)

        mContext = this

        init()
    }

    /**
     * Order matters: the session and loader must exist before the profile request, and views must
     * be found before listeners attach. The focus listeners are attached after the request starts,
     * but its response arrives later on the main thread, so the watchers already exist when the
     * fields are filled.
     */
    @SuppressLint("MissingPermission")
    private fun init() {
        mSessionManager = SessionManager(mContext!!)
        mLoader = Loader(mContext!!).create()
        mRetryCount = mSessionManager!!.getRetryCount()

        mBackLay = findViewById(R.id.activity_profile_page_layout_back)
        // Moves the back layout to the top of its parent's drawing order so overlapping siblings
        // do not cover it or take its taps.
        mBackLay.bringToFront()
        mMainLay = findViewById(R.id.activity_profile_page_frame_layout_main)
        mNameEt = findViewById(R.id.activity_profile_page_edit_text_name)
        mNameIvLay = findViewById(R.id.activity_profile_page_layout_name_edit)
        mPhoneIvLay = findViewById(R.id.activity_profile_page_layout_phone)
        mEmailEt = findViewById(R.id.activity_profile_page_edit_text_email)
        mCountryCodeTv = findViewById(R.id.activity_profile_page_text_view_phone_code)
        mPhoneNumberEt = findViewById(R.id.activity_profile_page_edit_text_phone)
        mProfileImageLay = findViewById(R.id.activity_profile_page_layout_profile_picture)
        mProfileIv = findViewById(R.id.activity_profile_page_image_view_profile_picture)
        mNameSaveLay = findViewById(R.id.activity_profile_page_layout_name_save)
        mMobileSaveLay = findViewById(R.id.activity_profile_page_layout_phone_save)

        initialiseOnClick()

        getUserProfileDetails()

        focusListener()
    }


    /**
     * Focus changes are the commit points for edits, and the watchers toggle the save buttons
     * while the user types.
     */
    private fun focusListener() {
        mNameEt.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                mNameIvLay.visibility = View.VISIBLE
                mNameSaveLay.visibility = View.GONE
                if (mName != mNameEt.text.toString())
                    updateUserName()
            } else {
                // The edit icon is hidden while the field is being edited.
                mNameIvLay.visibility = View.GONE
            }
        }

        mPhoneNumberEt.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Fewer than 8 characters only shows a toast and sends nothing. The phone edit
                // icon reappears only on the branch that sends a changed number.
                if (mPhoneNumberEt.text.toString().length < 8) {
                    Toast.makeText(
                        applicationContext, getString(
                            R.string.enter_valid_mobile
                        ), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // For example, baseline "12345678" and text "12345679" differ, so the update
                    // is sent; equal text sends nothing.
                    if (mPhoneNumber != mPhoneNumberEt.text.toString()){
                        mPhoneIvLay.visibility = View.VISIBLE
                        updatePhoneNumber()
                    }
                }
            } else {
                mPhoneIvLay.visibility = View.GONE
            }
        }

        // Typing the original name back hides the save button again, because visibility follows
        // equality with mName and not whether any edit happened.
        mNameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (mName != mNameEt.text.toString())
                    mNameSaveLay.visibility = View.VISIBLE
                else
                    mNameSaveLay.visibility = View.GONE
            }

        })

        mPhoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                // p0 is the new text. Below 8 characters, save stays hidden whatever the baseline
                // is.
                if (p0!!.length < 8) {
                    mMobileSaveLay.visibility = View.GONE
                } else {
                    if (mPhoneNumber != mPhoneNumberEt.text.toString())
                        mMobileSaveLay.visibility = View.VISIBLE
                    else
                        mMobileSaveLay.visibility = View.GONE
                }

            }

        })
    }

    /**
     * Offline, only the alert is shown and no request is made. Retries from onFailure come back
     * through here, so each retry checks connectivity again.
     */
    private fun getUserProfileDetails() {
        if (FunUtils().isConnectedToInternet(mContext))
            getUserProfileDetailsApi()
        else
            FunUtils().showNoInternetAlert(mContext)
    }

    /**
     * Also reached from onFailure retries, so the keyboard hide and connectivity check repeat on
     * each attempt.
     */
    private fun updateUserName() {
        FunUtils().hideKeyboard(mContext, mNameEt)
        if (FunUtils().isConnectedToInternet(mContext))
            updateUserNameApi()
        else
            FunUtils().showNoInternetAlert(mContext)
    }

    private fun updatePhoneNumber() {
        FunUtils().hideKeyboard(mContext, mPhoneNumberEt)
        if (FunUtils().isConnectedToInternet(mContext))
            updatePhoneNumberApi()
        else
            FunUtils().showNoInternetAlert(mContext)
    }

    /**
     * Sends user_id and the field's current text with the session's API headers. The loader stays
     * up until a response arrives or the retries run out.
     */
    private fun updateUserNameApi() {
        if (mLoader != null) {
            mLoader!!.show()
        }

        val params: HashMap<String, String> = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["user_name"] = mNameEt.text.toString()

        Log.e("updateUserNameparams", params.toString())

        apiCall =
            RetrofitInstance.getInstance().updateUserNameApi(mSessionManager!!.getApiHeader(), params)

        if (apiCall != null) {
            apiCall!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    try {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }

                        // Any response restores the full retry budget for later requests.
                        mRetryCount = mSessionManager!!.getRetryCount()

                        // For an HTTP error or an empty body, only the loader is dismissed; mName
                        // stays unchanged, so the field keeps the edited text.
                        if (response.isSuccessful && response.body() != null) {

                            val res: String? = response.body()?.string()

                            Log.e("updateUserNameresponse", res)

                            val jsonObj = JSONObject(res)

                            // Only the presence of is_dead is checked. Its value and the status
                            // are ignored, and a session-out toast is shown.
                            if (jsonObj.has("is_dead")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else {

                                // status is compared as the string "1"; any other value shows the
                                // server's response message instead.
                                if (jsonObj.getString("status").equals("1")) {
                                    Toast.makeText(
                                        mContext, jsonObj.getString("response"),
                                        Toast.LENGTH_SHORT
                                    ).show()

                                    // The baseline comes from the server's user_name, not the
                                    // field, so later comparisons use what the server stored; it
                                    // is also saved in the session.
                                    mName = jsonObj.getString("user_name")

                                    mSessionManager?.setUserName(mName)

                                } else {
                                    Toast.makeText(
                                        mContext, jsonObj.getString("response"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Malformed JSON or a missing key lands here. The loader has already been
                        // dismissed at the top of the try.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("updateUserNameerror", "" + t.localizedMessage)
                    // Post-decrement: see mRetryCount for the attempt count.
                    if (mRetryCount-- > 0)
                        updateUserName()
                    else {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }
                    }
                }

            })
        }
    }

    /**
     * The country code is sent from the code text view's current text.
     */
    private fun updatePhoneNumberApi() {
        if (mLoader != null) {
            mLoader!!.show()
        }

        val params: HashMap<String, String> = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["phone_number"] = mPhoneNumberEt.text.toString()
        params["country_code"] = mCountryCodeTv.text.toString()
        params["otp"] = ""

        Log.e("updatePhoneNumberparams", params.toString())

        apiCall =
            RetrofitInstance.getInstance().updatePhoneNumberApi(mSessionManager!!.getApiHeader(), params)

        if (apiCall != null) {
            apiCall!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    try {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }

                        mRetryCount = mSessionManager!!.getRetryCount()

                        if (response.isSuccessful && response.body() != null) {

                            val res: String? = response.body()?.string()

                            Log.e("updatePhoneNumberRes", res)

                            val jsonObj = JSONObject(res)

                            if (jsonObj.has("is_dead")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else {

                                if (jsonObj.getString("status").equals("1")) {

                                    // On success the returned number and code become the new
                                    // baselines before OTPPage opens, so returning here does not
                                    // trigger the same update again.
                                    mPhoneNumber = jsonObj.getString("phone_number")
                                    mCountryCode = jsonObj.getString("country_code")

                                    // Carries the returned number, code and OTP fields as string
                                    // extras. This activity is not finished, so it stays on the
                                    // back stack under OTPPage.
                                    val i = Intent(mContext, OTPPage::class.java)
                                    i.putExtra(
                                        "fromProfilePage",
                                        "true")
                                    i.putExtra(
                                        "countryCode",
                                        mCountryCode
                                    )
                                    i.putExtra(
                                        "phoneNumber",
                                        mPhoneNumber
                                    )
                                    i.putExtra(
                                        "otpStatus",
                                        jsonObj.getString("otp_status")
                                    )
                                    i.putExtra(
                                        "otp",
                                        jsonObj.getString("otp")
                                    )
                                    startActivity(i)

                                } else {
                                    Toast.makeText(
                                        mContext, jsonObj.getString("response"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("updatePhoneNumbererror", "" + t.localizedMessage)
                    if (mRetryCount-- > 0)
                        updatePhoneNumber()
                    else {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }
                    }
                }

            })
        }
    }

    /**
     * Only user_id is sent. The reply is handed to parseUserProfileResponse unless it carries
     * is_dead.
     */
    private fun getUserProfileDetailsApi() {
        if (mLoader != null) {
            mLoader!!.show()
        }

        val params: HashMap<String, String> = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()

        Log.e("userprofileparams", params.toString())

        apiCall =
            RetrofitInstance.getInstance().userProfileDetailsApi(mSessionManager!!.getApiHeader(), params)

        if (apiCall != null) {
            apiCall!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    try {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }

                        mRetryCount = mSessionManager!!.getRetryCount()

                        if (response.isSuccessful && response.body() != null) {

                            val res: String? = response.body()?.string()

                            Log.e("userprofileresponse", res)

                            val jsonObj = JSONObject(res)

                            if (jsonObj.has("is_dead")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else {
                                parseUserProfileResponse(jsonObj)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("userprofileresponse", "" + t.localizedMessage)
                    if (mRetryCount-- > 0)
                        // The retry goes through getUserProfileDetails, so connectivity is checked
                        // again first.
                        getUserProfileDetails()
                    else {
                        if (mLoader != null) {
                            mLoader!!.dismiss()
                        }
                    }
                }

            })
        }
    }


    /**
     * The response key holds nested JSON, which is read as a string and mapped by Gson onto
     * ProfileDetailsResponse.
     */
    private fun parseUserProfileResponse(jsonObj: JSONObject) {
        try {
            if (jsonObj.getString("status").equals("1")) {
                val profileDetails: ProfileDetailsResponse =
                    Gson().fromJson(jsonObj.getString("response").toString(),
                        ProfileDetailsResponse::class.java)

                // The baseline is set before setText, so the watcher fired by setText sees equal
                // values and keeps save hidden. Reversing the order would leave the save button
                // showing after load.
                mName = profileDetails.name
                mNameEt.setText(profileDetails.name)
                mEmailEt.text = profileDetails.email
                // Same ordering as for the name, for the phone watcher.
                mPhoneNumber = profileDetails.phoneNumber
                mPhoneNumberEt.setText(profileDetails.phoneNumber)

                mCountryCode = profileDetails.countryCode
                // An empty code leaves the layout's default text in the code view.
                if (mCountryCode.isNotEmpty()) {
                    mCountryCodeTv.text = mCountryCode
                }

                // The placeholder shows while the image loads and stays if it cannot be loaded.
                Picasso
                    .with(mContext)
                    .load(
                        profileDetails.image
                    )
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .into(mProfileIv)

            } else {
                Toast.makeText(
                    mContext, jsonObj.getString("response"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initialiseOnClick() {
        mBackLay.setOnClickListener(this)
        mMainLay.setOnClickListener(this)
        mCountryCodeTv.setOnClickListener(this)
        mProfileImageLay.setOnClickListener(this)
        mNameSaveLay.setOnClickListener(this)
        mMobileSaveLay.setOnClickListener(this)
        mNameIvLay.setOnClickListener(this)
        mPhoneIvLay.setOnClickListener(this)
    }

    /**
     * Ids not listed fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_profile_page_layout_back -> {
                // The caller gets RESULT_OK only after a successful upload, and otherwise the
                // default canceled result.
                if (mHasProfileImageChanged)
                    setResult(Activity.RESULT_OK)
                finish()
            }
            // Clearing focus fires the name focus listener, which does the actual sending.
            R.id.activity_profile_page_layout_name_save -> {
                mNameEt.clearFocus()
                mNameSaveLay.visibility = View.GONE
            }
            R.id.activity_profile_page_layout_phone_save -> {
                mPhoneNumberEt.clearFocus()
                mMobileSaveLay.visibility = View.GONE
            }
            // A tap on the background hides the keyboard and lets the main layout take focus in
            // touch mode.
            R.id.activity_profile_page_frame_layout_main -> {
                FunUtils().hideKeyboard(mContext!!, v!!)
                mMainLay.isFocusableInTouchMode = true
            }
            // From Android M on, storage permission is checked at runtime. If it is missing, a
            // request is started and the dialog opens later from onRequestPermissionsResult.
            R.id.activity_profile_page_layout_profile_picture -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requestPermission())
                        optionsAlert()
                } else {
                    optionsAlert()
                }
            }
            // Puts the cursor at the end of the text; for "12345678" the selection is 8.
            R.id.activity_profile_page_layout_phone -> {
                mPhoneNumberEt.requestFocus()
                mPhoneNumberEt.setSelection(
                    mPhoneNumberEt.text.toString().length
                )
                FunUtils().showKeyboard(mContext, mPhoneNumberEt)
            }
            // Same focus, cursor-to-end and keyboard steps for the name; for "Anna" the selection
            // is 4.
            R.id.activity_profile_page_layout_name_edit -> {
                mNameEt.requestFocus()
                mNameEt.setSelection(
                    mNameEt.text.toString().length
                )
                FunUtils().showKeyboard(mContext, mNameEt)
            }
        }
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it starts an
     * asynchronous request and returns false, and the answer arrives with code 10.
     */
    private fun requestPermission(): Boolean {

        if (ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                mContext!!, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE
                ), mReadStoragePermissionCode
            )
        }
        return false
    }

    private fun selectProfilePicture() {
        val galleryIntent = Intent()
        galleryIntent.type = "image/*"
        galleryIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(galleryIntent, "Select Picture"),
            mImageFromGalleryRequestCode
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            mReadStoragePermissionCode -> {
                // Only the first entry, READ_EXTERNAL_STORAGE, is checked before the options
                // dialog opens. An interrupted request delivers no entries.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    optionsAlert()
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so canceled picks and captures do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == mImageFromGalleryRequestCode) {
                try {
                    if (data != null) {
                        // A missing data URI throws at data.data!!, which the catch below turns
                        // into the error toast.
                        bitmap = BitmapFactory.decodeStream(
                            contentResolver.openInputStream(data.data!!)
                        )

                        // Copy the picked image into a local JPEG file before uploading
                        imageFilePath =
                            File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
                        // Writes the decoded image as a JPEG at quality 100 and closes the stream
                        // before the file is read back.
                        var stream = FileOutputStream(imageFilePath)
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        stream.close()

                        bitmap = BitmapFactory.decodeFile(imageFilePath?.absolutePath)

                        uploadImageToServer()
                    } else {
                        Toast.makeText(
                            mContext,
                            "${getString(R.string.error_selecting_the_photo)}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        mContext,
                        "${getString(R.string.error_selecting_the_photo)}",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } else if (requestCode == mRC_TAKE_PHOTO) {
                // The camera wrote straight into imageFilePath through EXTRA_OUTPUT. Only the URI
                // is checked, not the file's contents.
                try {
                    if (imageFileUri != null) {
                        uploadImageToServer()
                    } else {
                        Toast.makeText(
                            mContext,
                            "${getString(R.string.error_selecting_the_photo)}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Compresses the image with Compressor, wraps it as the user_image multipart part and uploads
     * it. The part is named after the uncompressed file even when the compressed file supplies the
     * bytes.
     */
    private fun uploadImageToServer() {
        val file = File(imageFilePath?.absolutePath)
        // Falls back to the original file when compression fails
        var compressedImageFile: File = file

        try {
            compressedImageFile = Compressor(mContext!!).compressToFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val requestFile: RequestBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            compressedImageFile
        )

        val body: MultipartBody.Part = MultipartBody.Part.createFormData(
            "user_image",
            file.name,
            requestFile
        )
        if (mLoader != null) {
            mLoader!!.show()
        }

        // Each !! throws if the session header map lacks the key. These lines are outside the try
        // below, so the exception reaches the caller, such as onActivityResult's catch.
        val authKey = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("Authkey")!!
        )

        val isApplication = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("isapplication")!!
        )

        val appLanguage = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("applanguage")!!
        )

        val appType = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("apptype")!!
        )

        val userId = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("userid")!!
        )

        val appToken = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            mSessionManager!!.getApiHeader().get("apptoken")!!
        )


        val headerMap: HashMap<String, RequestBody> = HashMap()
        headerMap["Authkey"] = authKey
        headerMap["isapplication"] = isApplication
        headerMap["applanguage"] = appLanguage
        headerMap["apptype"] = appType
        headerMap["userid"] = userId
        headerMap["apptoken"] = appToken
        // The user id goes out as a text/plain part next to the image part.
        val user_id: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"),
            mSessionManager!!.getUserId()
        )

        try {
            // Sends the session header map, the user id part and the image part.
            apiCall = RetrofitInstance.getInstance().uploadProfilePictureApi(
                mSessionManager!!.getApiHeader(),
                user_id, body
            )
            if (apiCall != null) {
                apiCall!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {

                        try {
                            if (mLoader != null) {
                                mLoader!!.dismiss()
                            }

                            mRetryCount = mSessionManager!!.getRetryCount()

                            if (response.isSuccessful && response.body() != null) {

                                try {
                                    val res: String? = response.body()?.string()

                                    Log.e("uploadImageresponse", res)

                                    val jsonObj = JSONObject(res)

                                    if (jsonObj.has("is_dead")) {
                                        FunUtils().sessionOutToast(applicationContext)
                                    } else {

                                        // The server's message is toasted for every status, before
                                        // the status is checked.
                                        Toast.makeText(
                                            mContext, jsonObj.getString("response"),
                                            Toast.LENGTH_SHORT
                                        ).show()

                                        if (jsonObj.getString("status").equals("1")) {

                                            // Set even when no image_url comes back, so the caller
                                            // is still told the picture changed.
                                            mHasProfileImageChanged = true

                                            val imageUrl = jsonObj.getString("image_url")
                                            // With an empty URL the view and the session keep the
                                            // old image.
                                            if (imageUrl.isNotEmpty()) {
                                                Picasso
                                                    .with(mContext)
                                                    .load(
                                                        jsonObj.getString("image_url")
                                                    )
                                                    .placeholder(R.drawable.ic_profile_placeholder)
                                                    .fit()
                                                    .into(mProfileIv)

                                                mSessionManager?.setUserProfileImage(jsonObj.getString("image_url"))
                                            }

                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.e("uploadImageError", "error")
                        // A retry reruns the whole method, compressing the same imageFilePath
                        // again and rebuilding every part.
                        if (mRetryCount-- > 0) {
                            uploadImageToServer()
                        } else {
                            if (mLoader != null) {
                                mLoader!!.dismiss()
                            }
                        }
                    }
                })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * In this dialog the camera view opens the camera, the gallery view opens the gallery, and
     * cancel only closes it.
     */
    private fun optionsAlert() {
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_image_upload_option)
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val cameraTv = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_call)
        val galleryTv =
            dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_message)
        val cancelTv = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_cancel)
        cancelTv.setOnClickListener {
            dialog.dismiss()
        }
        cameraTv.setOnClickListener {
            openCamera()
            dialog.dismiss()
        }
        galleryTv.setOnClickListener {
            dialog.dismiss()
            selectProfilePicture()
        }
        dialog.show()
    }

    /**
     * Creates a timestamped JPEG path in the external cache and passes a content URI for it as the
     * camera's output. The authority must match a FileProvider declared in the manifest whose
     * paths cover this directory, or getUriForFile throws. The read grant flag travels with the
     * intent, and the result returns with code 3.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        imageFilePath = File(getExternalCacheDir(), "${System.currentTimeMillis()}.jpg")
        if (imageFilePath != null) {
            imageFileUri = FileProvider.getUriForFile(
                this@ProfilePage,
                "com.ellavel.user.provider", imageFilePath!!)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, mRC_TAKE_PHOTO)
    }

    /**
     * Same result rule as the back layout in onClick: RESULT_OK only after a successful upload.
     */
    override fun onBackPressed() {
        if (mHasProfileImageChanged)
            setResult(Activity.RESULT_OK)
        finish()
    }
}
