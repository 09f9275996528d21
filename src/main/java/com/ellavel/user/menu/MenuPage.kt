/*
 * Shows the app's side menu screen, lets the user change their profile picture, and signs the user
 * out. The menu is a fixed list of nine labels and icons, and a tapped item's position picks the
 * screen to open. A profile picture comes from the gallery or the camera, is saved as a JPEG file
 * in the external cache directory, is compressed and then sent as a multipart upload. Sign-out and
 * upload both run through Retrofit with the same retry counter and the same call field. That field
 * is cancelled in onDestroy, and a cancelled call is never retried.
 */
package com.ellavel.user.menu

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
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.menu.aboutus.AboutUsPage
import com.ellavel.user.menu.bookinghistory.BookingHistoryPage
import com.ellavel.user.menu.feedback.FeedbackPage
import com.ellavel.user.menu.inviteandearn.view.InviteAndEarnActivity
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.menu.profile.ProfilePage
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage
import com.squareup.picasso.Picasso

import id.zelory.compressor.Compressor

import io.realm.Realm

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Activity that hosts the menu list, the header with the user's name and picture, and the dialogs
 * and network calls those views start; it also handles its own clicks for the back icon and the
 * two profile-picture views.
 */
class MenuPage : AppCompatActivity(), View.OnClickListener {
    lateinit var mMenuList: RecyclerView
    var mContext: Activity? = null
    private var mLoader: Dialog? = null
    private var mSessionManager: SessionManager? = null
    private var mMenuPageListAdapter: MenuPageListAdapter? = null

    //create the global call
    private var apiCall: retrofit2.Call<okhttp3.ResponseBody>? = null
    private lateinit var mProfileIv: ImageView
    private lateinit var mProfileImageLay: RelativeLayout
    private lateinit var mProfileEditCv: CardView
    private lateinit var mUserNameTv: TextView
    /**
     * Retry budget shared by the sign-out and upload calls: it is loaded from the session in init,
     * reloaded after every server response, and decremented once for each failed attempt that is
     * retried.
     */
    private var mRetryCount: Int = 0
    private lateinit var mParentScrollView: NestedScrollView
    private lateinit var mBackIv: ImageView
    //    realm database
    var realmItemInfo: Realm? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realmPaymentMethod: Realm? = null
    var realmControllerPaymentMethod: PaymentMethodsRealmController? = null
    var realmFewItems: Realm? = null
    var realmControllerFewItems: FewItemsRealmController? = null
    var realmHouseHolds: Realm? = null
    var realmControllerHouseHolds: HouseHoldsRealmController? = null

    /**
     * Decoded gallery image; the upload itself reads the image from imageFilePath, not from this
     * bitmap.
     */
    private var bitmap: Bitmap? = null
    /**
     * JPEG file in the external cache directory, set either by a gallery result or by openCamera;
     * uploadImageToServer dereferences it with !!, so it must be set before an upload starts.
     */
    var imageFilePath: File? = null

    //these permission codes are used for grant the permission from the user
    private val mReadStoragePermissionCode = 1
    /**
     * Activity-result codes in this class are 2 for the gallery, 1 for the camera (mRC_TAKE_PHOTO)
     * and 652 for the profile page; they must stay distinct from each other, while the permission
     * code 1 arrives through a different callback.
     */
    private val mImageFromGalleryRequestCode = 2

    /**
     * Request code for ProfilePage, so that a RESULT_OK return reloads the header picture from the
     * session.
     */
    private val mProfilePageResultCode = 652
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_page)
        mContext = this
        // mContext must be assigned before init, because init and the methods it calls dereference
        // it with !!.
        init()
    }

    //this function is used to initial view ids and data
    private fun init() {

        FunUtils().setStatusBarColor(this.mContext, R.color.green4)
        mSessionManager = SessionManager(mContext!!)
        mLoader = Loader(mContext!!).create()
        //get the dynamic retry count from session
        mRetryCount = mSessionManager!!.getRetryCount()

        mBackIv = findViewById(R.id.iv_back_menu)
        mParentScrollView = findViewById(R.id.activity_menu_page_scroll_view_parent)
        mUserNameTv = findViewById(R.id.activity_menu_page_text_view_user_name)
        mProfileImageLay = findViewById(R.id.activity_menu_page_layout_profile_picture)
        mProfileIv = findViewById(R.id.activity_menu_page_image_view_profile_picture)
        mMenuList = findViewById(R.id.activity_menu_page_recycler_view_menu_list)
        mProfileEditCv = findViewById(R.id.activity_menu_page_image_view_edit_profile_picture)

        // The picture layout and the edit card lead to the same permission check and then to the
        // same options dialog.
        mProfileImageLay.setOnClickListener(this)
        mProfileEditCv.setOnClickListener(this)
        mBackIv.setOnClickListener(this)

        loadMenuList()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs every time the screen comes to the front, so a name or picture changed on
            // another screen is shown on return; any exception here is only printed.
            val user = mSessionManager!!.getUserDetails()
            mUserNameTv.text = user[mSessionManager?.userName]
            val profileImg = mSessionManager?.getUserProfileImage()?.trim()
            // A trimmed empty URL leaves the current picture in the view.
            if (profileImg != "") {
                Picasso.with(mContext).load(profileImg).placeholder(R.drawable.ic_profile_placeholder)
                        .fit().into(mProfileIv)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back_menu -> {
                finish()
                overridePendingTransition(R.anim.right_to_centre, R.anim.centre_to_left)//change the transition effect
            }
            R.id.activity_menu_page_layout_profile_picture -> {
                //check whether the device version is marshmallow or above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the permission is missing, requestPermission shows the system prompt
                    // and returns false, and onRequestPermissionsResult opens the options dialog
                    // once access is granted.
                    if (requestPermission()) {
                        optionsAlert()
                    }
                } else {
                    optionsAlert()
                }
            }
            R.id.activity_menu_page_image_view_edit_profile_picture -> {
                //check whether the device version is marshmallow or above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requestPermission()) {
                        optionsAlert()
                    }
                } else {
                    optionsAlert()
                }
            }
        }
    }

    //this function is used to request a permission from the device system
    private fun requestPermission(): Boolean {
        // Returns true only when read-storage access is already granted; otherwise it asks for it
        // under code 1 and returns false, so callers wait for the permission callback.
        return if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    mContext!!,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    mReadStoragePermissionCode
            )
            false
        } else {
            true
        }
    }

    //this function is used to start the actionget content intent for the selecting the image from phone memory
    private fun selectProfilePicture() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The result comes back in onActivityResult under mImageFromGalleryRequestCode.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), mImageFromGalleryRequestCode)
    }

    //this function is used to load the menu list
    @SuppressLint("WrongConstant")
    private fun loadMenuList() {
        val menuPageListLayoutManager = LinearLayoutManager(mContext)
        menuPageListLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mMenuList.layoutManager = menuPageListLayoutManager

        //create a list for the menu item name
        val menuNameList = ArrayList<String>()
        // Label order is the click position used in the listener below, and the icon list must
        // match it index by index; for example, index 3 pairs the payment methods label with
        // ic_payment_methods and opens PaymentMethodsActivity.
        menuNameList.addAll(
                listOf(
                        getString(R.string.profile),
                        getString(R.string.book_a_ride),
                        getString(R.string.my_rides),
                        getString(R.string.payment_methods),
                        getString(R.string.invite_earn_menu),
                        getString(R.string.language),
                        getString(R.string.feedback),
                        getString(R.string.about_us),
                        getString(R.string.sign_out)
                )
        )

        //create a list for the menu item image
        val menuImageList = ArrayList<Int>()
        menuImageList.addAll(
                listOf(
                        R.drawable.ic_user_blue,
                        R.drawable.ic_book_now,
                        R.drawable.ic_booking_history,
                        R.drawable.ic_payment_methods,
                        R.drawable.ic_free_orders_menu,
                        R.drawable.ic_menu_language_setting,
                        R.drawable.ic_feedback_menu,
                        R.drawable.ic_about,
                        R.drawable.ic_sign_out
                )
        )

        //configure a list adapter
        mMenuPageListAdapter = MenuPageListAdapter(mContext, menuNameList, menuImageList, object :
                CustomOnClickListener {
            // Positions 0 to 8 map one-to-one to the nine labels; a position outside that range
            // falls through the when and does nothing.
            override fun onItemClickListener(view: View, position: Int) {
                when (position) {
                    0 -> {
                        // Started for a result so that onActivityResult can refresh the picture
                        // after the profile page returns.
                        startActivityForResult(Intent(mContext, ProfilePage::class.java), mProfilePageResultCode)//redirect to the profile page
                    }
                    1 -> {
                        startActivity(Intent(mContext, BookingLandingActivity::class.java))//redirect to the booking landing page
                        // This menu is finished after the booking landing starts, so pressing back
                        // there does not return here.
                        finish()
                        overridePendingTransition(R.anim.right_to_centre, R.anim.centre_to_left)
                    }
                    2 -> {
                        startActivity(Intent(mContext, BookingHistoryPage::class.java))//redirect to booking history page
                    }
                    3 -> {
                        val paymentMethodIntent = Intent(mContext, PaymentMethodsActivity::class.java)
                        // PaymentMethodsActivity receives intent_from_page "1", an empty ride_id
                        // and from_page "menu" when opened from this menu.
                        paymentMethodIntent.putExtra("intent_from_page", "1")
                        paymentMethodIntent.putExtra("ride_id", "")
                        paymentMethodIntent.putExtra("from_page", "menu")
                        startActivity(paymentMethodIntent)
                    }
                    4 -> {
                        startActivity(Intent(mContext, InviteAndEarnActivity::class.java))
                    }
                    5 -> {
                        val langIntent = Intent(mContext, LanguageSettingActivity::class.java)
                        langIntent.putExtra("from_page","menu")
                        startActivity(langIntent)
                    }
                    6->{
                        startActivity(Intent(mContext,FeedbackPage::class.java))
                    }
                    7 -> {
                        startActivity(Intent(mContext, AboutUsPage::class.java))//redirect to about us page
                    }
                    8 -> {
                        // Sign-out is never started directly; it waits for confirmation in the
                        // dialog.
                        showSignOutAlert()
                    }
                }
            }
        })
        mMenuList.adapter = mMenuPageListAdapter
    }

    //this function is used to show alert for signout
    private fun showSignOutAlert() {
        // Reuses the shared alert_common layout, and because it cannot be cancelled by touch or
        // back, only Yes or No closes it.
        val signOutDialog = Dialog(mContext)
        signOutDialog.window
        signOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        signOutDialog.setContentView(R.layout.alert_common)
        signOutDialog.setCanceledOnTouchOutside(false)
        signOutDialog.setCancelable(false)
        signOutDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        signOutDialog.show()

        val acImageView: ImageView = signOutDialog.findViewById(R.id.alert_common_image_view_icon)
        val acTitleTextView: TextView = signOutDialog.findViewById(R.id.alert_common_text_view_title)
        val acMessageTextView: TextView = signOutDialog.findViewById(R.id.alert_common_text_view_message)
        val acYesTextView: TextView = signOutDialog.findViewById(R.id.alert_common_text_view_yes)
        val acNoTextView: TextView = signOutDialog.findViewById(R.id.alert_common_text_view_no)

        //show the second button
        acNoTextView.visibility = View.VISIBLE

        acImageView.setImageResource(R.drawable.ic_exclamatory)
        acTitleTextView.text = getString(R.string.sign_out)
        acMessageTextView.text = getString(R.string.are_you_sure)
        acYesTextView.text = getString(R.string.yes)
        acNoTextView.text = getString(R.string.no)

        acYesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is dismissed before signOut, so the loader or the no-internet alert
                // is the only thing shown afterwards.
                signOutDialog.dismiss()
                signOut()
            }
        })

        acNoTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                signOutDialog.dismiss()
            }
        })
    }

    //this function is used to signout user session
    private fun signOut() {
        // Both the first attempt and every retry pass through this connectivity check, so a
        // connection lost during retries leads to the no-internet alert instead of a new request.
        if (FunUtils().isConnectedToInternet(mContext)) {
            signOutApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    //api
    private fun signOutApi() {
        mLoader?.show()
        //create a hashmap and pass the parameters
        val signOutParams = HashMap<String, String>()
        // The user id and the fixed device value ANDROID form the request body, and the session
        // API headers go alongside it.
        signOutParams["user_id"] = mSessionManager!!.getUserId()
        signOutParams["device"] = "ANDROID"
        Log.e("signoutParams", signOutParams.toString())
        val retrofit = RetrofitInstance.getInstance()
        //create a global call
        apiCall = retrofit.signOutApi(
                mSessionManager!!.getApiHeader(),
                signOutParams
        )
        apiCall?.enqueue(object : retrofit2.Callback<okhttp3.ResponseBody> {
            override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, t: Throwable) {
                // Post-decrement means a budget of 3 allows retries while the counter reads 3, 2
                // and 1, giving four requests in total; a call cancelled by onDestroy skips
                // retrying and only dismisses the loader.
                if (!call.isCanceled && mRetryCount-- > 0) {
                    signOut()
                } else {
                    mLoader?.dismiss()
                }
            }

            override fun onResponse(call: retrofit2.Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
                try {
                    mLoader?.dismiss()
                    // Resetting here gives the next sign-out or upload a full retry budget,
                    // whatever the server answered.
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val res = response.body()?.string()
                        Log.e("signoutResponse", res)
                        val jsonObject = JSONObject(res)
                        // Only status "1" clears the session and Realm data; any other status
                        // shows the server's response text and keeps the user signed in.
                        if (jsonObject.getString("status") == "1") {
                            //clear the user session
                            mSessionManager?.signOut()
                            //realm clearing
                            FunUtils().clearAllRealm()
                            val signOutIntent = Intent(mContext, SplashPage::class.java)
                            // CLEAR_TASK with NEW_TASK starts the splash screen as a fresh task
                            // and removes every existing activity, so back cannot reach signed-in
                            // screens.
                            signOutIntent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(signOutIntent)
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("response"), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    //on request permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial, or a result with no entries, does nothing; the user has to tap the picture
        // again to be asked once more.
        if (requestCode == mReadStoragePermissionCode && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            optionsAlert()
        }
    }

    //on activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as the user backing out of the picker or camera, are
        // ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mImageFromGalleryRequestCode) {
                try {
                    if (data != null) {
                        val filePath = data.data
                        // The chosen content is decoded and written again as a quality-100 JPEG in
                        // the cache directory, so the upload always works with a real File and not
                        // a content Uri.
                        bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(filePath!!))
                        var path: String? = null
                        imageFilePath = File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
                        val fileOutputStream = FileOutputStream(imageFilePath)
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        fileOutputStream.close()
                        if (imageFilePath != null) {
                            path = imageFilePath?.absolutePath
                        }
                        bitmap = BitmapFactory.decodeFile(path)
                        uploadImageToServer()
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any failure while reading or writing the image, including a null Uri hitting
                    // the !!, ends in the same error toast and no upload.
                    Toast.makeText(mContext, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == mRC_TAKE_PHOTO) {
                // For a camera result the camera app has already written the photo into
                // imageFilePath through the EXTRA_OUTPUT Uri that openCamera set.
                Log.e("camera image uri", imageFileUri.toString())
                Log.e("camera image data", data?.data.toString())
                //set the camera photo as the profile picture
                try {
                    if (imageFilePath != null) {
                        uploadImageToServer()
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == mProfilePageResultCode) {
                // Returning from the profile page reloads the picture from the session, because
                // that page may have changed it.
                val profileImage = mSessionManager?.getUserProfileImage()?.trim()
                if (profileImage != "") {
                    Picasso.with(mContext).load(mSessionManager?.getUserProfileImage()?.trim()).placeholder(R.drawable.ic_profile_placeholder)
                            .fit().into(mProfileIv)
                }
            }
        }
    }


    //this function is used to upload the profile image to the server
    private fun uploadImageToServer() {

        //create a file for store the image
        val mImageFile = File(imageFilePath!!.absolutePath)

        // If compression throws, the uncompressed file is uploaded instead.
        var mImageCompressedFile = mImageFile
        try {
            //compress the image and store it into the file
            mImageCompressedFile = Compressor(mContext!!).compressToFile(mImageFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //set mediaType for upload
        val mediaType = MediaType.parse("multipart/form-data")
        //set image request body
        val imageRequestBody: RequestBody = RequestBody.create(mediaType, mImageCompressedFile)
        //set the request body with key values
        val imageRequestFileBody: MultipartBody.Part = MultipartBody.Part.createFormData("user_image", mImageFile.name, imageRequestBody)

        //loader show
        mLoader?.show()
        //create header params
        val partHeaderMap = java.util.HashMap<String, RequestBody>()
        val authKey: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["Authkey"])
        val isApp: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["isapplication"])
        val appLanguage: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["applanguage"])
        val appType: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["apptype"])
        val userId: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["userid"])
        val appToken: RequestBody = RequestBody.create(mediaType, mSessionManager!!.getApiHeader()["apptoken"])

        //pass the headers in the header map
        partHeaderMap["Authkey"] = authKey
        partHeaderMap["isapplication"] = isApp
        partHeaderMap["applanguage"] = appLanguage
        partHeaderMap["apptype"] = appType
        partHeaderMap["userid"] = userId
        partHeaderMap["apptoken"] = appToken

        //set the user id as requestbody
        val userIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), mSessionManager!!.getUserId())

        //set the request retrofit code
        try {
            val retrofit = RetrofitInstance.getInstance()
            //create a global call
            apiCall = retrofit.uploadProfilePictureApi(
                    mSessionManager!!.getApiHeader(),
                    userIdRequestBody,
                    imageRequestFileBody
            )
            apiCall?.enqueue(object : retrofit2.Callback<okhttp3.ResponseBody> {
                override fun onFailure(call: retrofit2.Call<okhttp3.ResponseBody>, t: Throwable) {
                    Log.e("uploadImageError", "error")
                    if (!call.isCanceled && mRetryCount-- > 0) {
                        // A retry rebuilds the whole request from imageFilePath, compressing the
                        // file again, and shows the loader again.
                        uploadImageToServer()
                    } else {
                        mLoader?.dismiss()
                    }
                }

                override fun onResponse(call: retrofit2.Call<okhttp3.ResponseBody>, response: retrofit2.Response<okhttp3.ResponseBody>) {
                    try {
                        mLoader?.dismiss()
                        mRetryCount = mSessionManager!!.getRetryCount()
                        if (response.isSuccessful && response.body() != null) {
                            try {
                                val responseObj = response.body()?.string()
                                Log.e("uploadImageresponse", responseObj)
                                val uploadImageResponse = JSONObject(responseObj)
                                // An is_dead key in the body means the session has ended; only the
                                // session-out toast is shown and the picture is not updated.
                                if(uploadImageResponse.has("is_dead")) {
                                    FunUtils().sessionOutToast(applicationContext)
                                }else{
                                    // The view and the stored session URL change only when the
                                    // status is "1" and image_url is non-empty.
                                    if (uploadImageResponse.getString("status") == "1") {
                                        val imageUrl = uploadImageResponse.getString("image_url")
                                        if (imageUrl.isNotEmpty()) {
                                            // The image is resized to the view's current measured
                                            // width and height, so it matches the header view's
                                            // size.
                                            Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.ic_profile_placeholder).centerCrop()
                                                    .resize(mProfileIv.width, mProfileIv.height).into(mProfileIv)
                                            //update the session image url
                                            mSessionManager?.setUserProfileImage(imageUrl)
                                        }
                                    }
                                    // The server's response text is shown for every non-is_dead
                                    // reply, whether or not the status is "1".
                                    Toast.makeText(mContext, uploadImageResponse.getString("response"), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //back button click
    override fun onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish only comes before
        // the slide transition, matching the back icon.
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.right_to_centre, R.anim.centre_to_left)//change the transition effect
    }

    //options prompt


    private fun optionsAlert() {
        // Unlike the sign-out dialog, setCancelable(false) is never called here, so the user can
        // leave without choosing an option.
        val optionsDialog = Dialog(mContext)
        optionsDialog.window
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        optionsDialog.setContentView(R.layout.alert_image_upload_option)
        optionsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        optionsDialog.show()
        val cameraTv: TextView = optionsDialog.findViewById(R.id.alert_image_upload_option_text_view_call)
        val galleryTv: TextView = optionsDialog.findViewById(R.id.alert_image_upload_option_text_view_message)
        val cancelTv: TextView = optionsDialog.findViewById(R.id.alert_image_upload_option_text_view_cancel)


        cancelTv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                optionsDialog.dismiss()
            }
        })

        cameraTv.setOnClickListener {
            // The camera activity is started before the dialog is dismissed, while the gallery
            // branch dismisses first.
            openCamera()
            optionsDialog.dismiss()
        }
        galleryTv.setOnClickListener {
            optionsDialog.dismiss()
            selectProfilePicture()
        }
        optionsDialog.show()
    }

    //camera

    val mRC_TAKE_PHOTO = 1
    /**
     * Content Uri for imageFilePath from FileProvider, handed to the camera as its output target
     * and logged when the camera returns.
     */
    var imageFileUri: Uri? = null

    private fun openCamera() {
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Each camera launch creates a new timestamp-named file and replaces imageFilePath, so a
        // later camera result uploads the newest file.
        imageFilePath = File(externalCacheDir, "${System.currentTimeMillis()}.jpg")

        if (imageFilePath != null) {
            // The authority string must match a FileProvider declared for this app, or
            // getUriForFile throws.
            imageFileUri = FileProvider.getUriForFile(this, "com.ellavel.user.provider", imageFilePath!!)
        }

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(takePhotoIntent, mRC_TAKE_PHOTO)

    }

    override fun onDestroy() {
        super.onDestroy()
        //dismiss the loader
        mLoader?.dismiss()
        //cancel the global call
        apiCall?.cancel()
    }
}
