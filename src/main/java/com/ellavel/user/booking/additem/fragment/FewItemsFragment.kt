/*
 * Collects a booking's list of items (name, quantity, weight, dimensions and a photo) and keeps
 * each row in a Realm store through FewItemsRealmController. A RecyclerView shows the rows, and
 * its adapter calls back into this fragment to add a row, delete a row or start a photo upload.
 * onCreateView sets things up in order: controller and helpers, the alert bottom sheet, the
 * adapter (which seeds a first row when the store is empty), the Done listener, then the S3
 * client. A picked or captured photo is compressed, copied, uploaded to S3, and then recorded on
 * the row whose upload button was tapped. Done checks every row and then either shows a yes/no
 * helper alert or finishes the activity with a result.
 */
package com.ellavel.user.booking.additem.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.util.IOUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.realmodel.FewItemsRealmModel
import com.ellavel.user.R
import com.ellavel.user.Utils.Constants
import com.ellavel.user.Utils.SnackFlashBar
import com.ellavel.user.booking.additem.adapter.FewItemsRecylerViewAdapter
import com.ellavel.user.booking.additem.interfaces.CustomOnClickListener
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import com.ellavel.user.extras.Loader
import com.ellavel.user.session.SessionManager

import id.zelory.compressor.Compressor

import io.realm.Realm
import io.realm.RealmResults

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat

/**
 * itemLocationInfo supplies the pickup and drop addresses, short addresses and coordinates, which
 * are copied onto every row this fragment inserts.
 */
class FewItemsFragment(itemLocationInfo: AddItemLocationInfo) : Fragment(),CustomOnClickListener,View.OnClickListener {

    private var mSessionManager: SessionManager? = null
    var realmController: FewItemsRealmController? = null
    var realm: Realm? = null
    /**
     * Re-read from the controller after each write; the adapter keeps the instance it was given in
     * setAdapter, so reassigning this field only changes what this fragment reads.
     */
    var realm_items: RealmResults<FewItemsRealmModel>? = null
    var itemLocationInfo = itemLocationInfo
    private var snackFlashBar: SnackFlashBar? = null
    private var mLoader: Dialog? = null
    /**
     * Content URI handed to the camera as its output target; onActivityResult only checks that it
     * is non-null before using imageFilePath.
     */
    private var imageFileUri: Uri? = null
    /**
     * Set by openCamera to the file the camera writes into, and overwritten by the gallery path
     * with its cache copy; both result branches compress and upload this file.
     */
    private var imageFilePath: File? = null
    /**
     * The three request codes tell onActivityResult and onRequestPermissionsResult which flow
     * produced a result.
     */
    private val mRC_TAKE_PHOTO = 3
    private val mIMAGE_FROMGALLERY_REQUESTCODE = 2
    private val mReadStoragePermissionCode = 4
    private var bitmap: Bitmap? = null
    /**
     * Highest item id handed out so far: seeded in setAdapter and incremented before each insert,
     * so a new row gets the next id.
     */
    private var mItemsCount: Int = 0
    private var mFewItemsAdapter: FewItemsRecylerViewAdapter? = null

    /**
     * Position and id of the row whose upload button was tapped, read only when the upload
     * completes; starting a second upload before the first completes retargets the first result.
     */
    private var few_items_image_upload_position: Int? = null
    private var few_items_image_upload_item_id: Int? = null

    private var mFewItemsDone: TextView? = null

    //Alert
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<ConstraintLayout>?= null
    /**
     * Views of the helper alert bottom sheet, looked up and wired in initBottomSheetAlert.
     */
    private var mCloseBgViewAlert: View? = null
    private var mTvAlertOkay: TextView? = null
    private var mTvAlertCancel: TextView? = null
    private var mTvAlertTitle: TextView? = null
    private var mTvAlertMessage: TextView? = null

    //--------------S3 Bucket-----------------
    private var mMaxRoom = ""
    private var mMaxItem = ""
    private var mWeightUnit = ""
    private var mAreaUnit = ""
    private var mWeight = ""
    private var mGirth = ""
    /**
     * Filled from the session in s3BucketInit and used to build the credentials and the default
     * bucket.
     */
    private var s3_bucket_access_key = ""
    private var s3_bucket_secret_key = ""
    private var s3_bucket_name = ""
    /**
     * Object name of the current upload: cleared when an upload starts and on error, and set to
     * the MD5-based name just before the transfer begins.
     */
    internal var uploaded_file_name = ""
    private var s3Client: AmazonS3Client? = null
    private var uploadObserver: TransferObserver? = null
    private var credentials: BasicAWSCredentials? = null
    /**
     * Base name and extension taken from the last path segment of the uploaded URI; File_names
     * feeds the MD5 object name.
     */
    internal var File_names = ""
    internal var Extension = ""
    internal var thumb_width = 201
    internal var thumb_height = 201

    private var AlertIncrementalMins = 75
    private var AlertSelectedTime = ""
    private val date_format = SimpleDateFormat("EEE, MMM d")


    /**
     * Deletes by item id rather than by position, then re-reads the rows, refreshes the adapter
     * and scrolls to the last remaining row.
     */
    override fun onItemClickListenerDelete(view: View, position: Int, itemId: Int, action: String) {

        if(action == "delete"){
            realmController?.removeFewItems(itemId)
            realm_items = realmController?.getFewItems()
            mFewItemsAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(realm_items!!.size-1)

        }
    }

    /**
     * Inserts a blank row with id mItemsCount+1, the "No" flag and the shared location fields,
     * then reads the pickup instructions, drop instructions and carry-to-flight value of the row
     * at position and passes each to its update method with id 0. Afterwards it reloads the rows
     * and scrolls to the end of the list.
     */
    override fun onItemClickListenerAdd(view: View,position: Int, action: String,itemId: Int,name : String,quantity: String,weight: String,length : String, width: String,height: String) {
        if(action == "add"){
            mItemsCount++
            realmController?.addFewItems(mItemsCount, "" ,"" ,"" ,"","" ,"" ,"" ,"","" ,"", "No","",itemLocationInfo.pick_address,itemLocationInfo.drop_address,itemLocationInfo.pick_short_address,itemLocationInfo.drop_short_address,itemLocationInfo.pickup_lat,itemLocationInfo.pickup_lng,itemLocationInfo.drop_lat,itemLocationInfo.drop_lng)
            realmController?.let {
                realmController?.updateItemPickupInstructionsFewItems(0,it.getFewItems()!![position]!!.item_pickup_instructions)
            }
            realmController?.let {
                realmController?.updateItemDropInstructionsFewItems(0,it.getFewItems()!![position]!!.item_drop_instructions)
            }
            realmController?.let {
                realmController?.updateItemCarryToFlightFewItems(0,it.getFewItems()!![position]!!.item_carry_to_flight)
            }
            realm_items = realmController?.getFewItems()
            mFewItemsAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(realm_items!!.size)

        }
    }

    /**
     * The target row is stored before any permission check, so a grant that arrives later still
     * uploads to this row. On API 23 and above, the options dialog opens here only when storage
     * access is already granted; otherwise onRequestPermissionsResult opens it.
     */
    override fun onItemClickListenerImageUpload(view: View, position: Int, itemId : Int, action: String) {
        few_items_image_upload_position = position
        few_items_image_upload_item_id = itemId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestPermission()) {
                optionsAlert()
            }
        } else {
            optionsAlert()
        }
    }



    /**
     * initialization must run first because the later steps use the controller, the session
     * manager and the loader it creates.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_few_items, container, false)
        initialization(root)
        initBottomSheetAlert(root)
        setAdapter(root)
        initializeOnClickListner()
        s3BucketInit()
        return root
    }

    /**
     * Opens the photo options only when both requested storage permissions come back granted; a
     * denial or a partial result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int,  permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mReadStoragePermissionCode) {
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                optionsAlert()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored, leaving the row's image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mIMAGE_FROMGALLERY_REQUESTCODE) {
                try {
                    if (data != null) {
                        // Gallery branch: the picked content is decoded and re-encoded as a JPEG
                        // at quality 100 into the external cache under a millisecond-timestamp
                        // name, which gives the compressor a real file to work on.
                        bitmap = BitmapFactory.decodeStream(activity?.contentResolver?.openInputStream(data.data!!))

                        var fileShare: File? = null
                        val storageDir = activity?.externalCacheDir
                        val photoCap = System.currentTimeMillis().toString() + ".jpg"
                        fileShare = File(storageDir, photoCap)
                        imageFilePath = fileShare

                        val fileoutput = FileOutputStream(fileShare)
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileoutput)
                        bitmap = BitmapFactory.decodeFile(imageFilePath?.absolutePath)

                        val path = imageFilePath?.absolutePath
                        var compressedImageFile = File(path)
                        try {
                            // If compression throws, compressedImageFile still points at the
                            // uncompressed cache file, and that file is uploaded instead.
                            compressedImageFile = Compressor(activity!!).compressToFile(compressedImageFile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        uploadToS3Bucket(Uri.fromFile(compressedImageFile))
                    } else {
                        Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == mRC_TAKE_PHOTO) {
                try {
                    // Camera branch: the camera has already written into imageFilePath through the
                    // URI that openCamera put in the intent, so only compression and upload
                    // remain.
                    if (imageFileUri != null) {
                        val path = imageFilePath?.absolutePath
                        var compressedImageFile = File(path)
                        try {
                            compressedImageFile = Compressor(activity!!).compressToFile(compressedImageFile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        uploadToS3Bucket(Uri.fromFile(compressedImageFile))
                    } else {
                        Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /*
    * Fragment Initializations
    * */
    private fun initialization(mView: View?) {

        // The controller is created first because realm and every later read and write go through
        // it.
        realmController = FewItemsRealmController()
        realm = realmController?.getRealm()
        // These helpers need an attached activity; the !! calls throw if the fragment has none.
        snackFlashBar = SnackFlashBar(this!!.activity!!)
        mSessionManager = SessionManager(this!!.activity!!)
        mLoader = Loader(this.activity!!).create()
        mFewItemsDone = mView?.findViewById(R.id.tv_few_items_done)
        }

    /**
     * OnClickListener Initialization
     */
    private fun initializeOnClickListner() {
        mFewItemsDone?.setOnClickListener(this)
    }
    /*
  * Recylerview Initialization
  * */
    @SuppressLint("WrongConstant")
    private fun setAdapter(mView: View?) {
        // Wires a vertical list and makes sure at least one row exists before the adapter is
        // built.
        val mFewItemsRV = mView?.findViewById<RecyclerView>(R.id.rv_few_items)
        val mlayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this.activity)
        (mlayoutManager as LinearLayoutManager).setOrientation(LinearLayoutManager.VERTICAL)
        mFewItemsRV?.layoutManager = mlayoutManager

        // With stored rows, counting resumes from the last row's id, so if that id is 3 the next
        // added row gets 4. With none, row 1 is inserted with blank fields and the shared
        // location.
        if (realmController?.hasFewItems()!!) {
            val lastItem = realmController?.lastItem
            mItemsCount = lastItem?.item_id!!
        } else {
            mItemsCount = 1
            realmController?.addFewItems(mItemsCount,"","","","","","","","","","","No","",itemLocationInfo.pick_address,itemLocationInfo.drop_address,itemLocationInfo.pick_short_address,itemLocationInfo.drop_short_address,itemLocationInfo.pickup_lat,itemLocationInfo.pickup_lng,itemLocationInfo.drop_lat,itemLocationInfo.drop_lng)
        }
        realm_items = realmController?.getFewItems()
        // The adapter gets this fragment as its CustomOnClickListener, so its add, delete and
        // upload events land in the callbacks above.
        mFewItemsAdapter = FewItemsRecylerViewAdapter(this!!.activity!!, mItemsCount, realm_items!!,this)
        mFewItemsRV!!.adapter = mFewItemsAdapter
    }

    /**
     * Only the Done view is registered with this listener, so any other id is ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == mFewItemsDone?.id) {
            validateFewItems()
        }
    }

    /**
     * Rows are checked in order. The first row with a failing field is scrolled into view, and a
     * snackbar names that field with the 1-based row number, then the loop stops. For example, if
     * row 2 has quantity "0", the quantity message is shown with "2". An empty list does nothing.
     */
    private fun validateFewItems(){
        realm_items?.size?.let {
            for (i in 0..it-1){
                if(realm_items!![i]?.item_name.equals("")){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_item)+" "+(i+1)+" "+getString(R.string.few_items_fragment_name),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_quantity.equals("") || realm_items!![i]!!.item_quantity!!.toDouble()<= 0.0){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_quantity)+" "+(i+1)+" "+getString(R.string.few_items_fragment_quantity),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_weight.equals("") || realm_items!![i]!!.item_weight!!.toDouble()<= 0.0){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_weight)+" "+(i+1)+" "+getString(R.string.few_items_fragment_weight),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_length.equals("") || realm_items!![i]!!.item_length!!.toDouble()<= 0.0){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_length)+" "+(i+1)+" "+getString(R.string.few_items_fragment_length),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_width.equals("") || realm_items!![i]!!.item_width!!.toDouble()<= 0.0){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_width)+" "+(i+1)+" "+getString(R.string.few_items_fragment_width),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_height.equals("") || realm_items!![i]!!.item_height!!.toDouble()<= 0.0){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.please_enter_height)+" "+(i+1)+" "+getString(R.string.few_items_fragment_height),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_image_name.equals("")){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.few_items_please_upload_item_image)+" "+(i+1)+" "+getString(R.string.few_items_fragment_image),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_length!!.toDouble() > Constants.ITEM_FRAGMENT_LENGTH_MAX){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.length_should_not_exceed),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_height!!.toDouble() > Constants.ITEM_FRAGMENT_HEIGHT_MAX){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.height_should_not_exceed),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else if(realm_items!![i]?.item_width!!.toDouble() > Constants.ITEM_FRAGMENT_WIDTH_MAX){
                    requireView().findViewById<RecyclerView>(R.id.rv_few_items).scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name),getString(R.string.width_should_not_exceed),activity!!.findViewById(R.id.add_item_constraint),"error")
                    break
                }else{
                    // Every failing row breaks out of the loop, so reaching the last index means
                    // every row passed. Only then are the helper thresholds checked: the alert
                    // opens when they are met, otherwise the activity finishes with helper count
                    // "0".
                    if(i == realm_items!!.size-1){
                        if(helpersSuggestionCheck(i)){
                            bottomSheetBehaviorAlert()
                        }else{
                                setResultFewItems("0")
                            }
                        }
                    }

                }

            }
        }

    /**
     * Returns the item type and helper count to the calling activity and closes it, ending the
     * whole add-item screen.
     */
    private fun setResultFewItems(helpers_count: String){
        val returnIntent = Intent()
        returnIntent.putExtra("item_type", "few_items")
        returnIntent.putExtra("helper_count", helpers_count)
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        activity?.finish()
    }
    /**
     * Returns true as soon as any row has weight at or above the helper weight, or any one side at
     * or above the helper longest side, or length + width + 2 × height at or above the helper
     * girth. For example, 40, 30 and 20 give 40 + 30 + 40 = 110.
     */
    private fun helpersSuggestionCheck(position : Int): Boolean{
        // The thresholds come from the session as strings and are converted with toInt before the
        // loop.
        val helper_info = mSessionManager!!.getHelperSuggestionInfo()
        val helperLongestSide = helper_info.get(mSessionManager?.KEY_HELPER_LONGEST_SIDE)?.toInt()
        val helperWeight = helper_info.get(mSessionManager?.KEY_HELPER_WEIGHT)?.toInt()
        val helperThreeDimensional = helper_info.get(mSessionManager?.KEY_HELPER_GIRTH)?.toInt()

        // A null threshold or an unparseable row value inside the loop lands in the catch, and the
        // method then returns false.
        try {
            realm_items!!.size.let {
                for (i in 0..it-1){
                    val three_dimensional = (realm_items!![i]?.item_length!!.toDouble()) + (realm_items!![i]?.item_width!!.toDouble()) + (realm_items!![i]?.item_height!!.toDouble() * (2))

                    if ((realm_items!![i]?.item_weight!!.toDouble()) >= helperWeight as Int){
                        return true

                    }else if ((realm_items!![i]?.item_length!!.toDouble()) >= helperLongestSide!!.toDouble()){
                        return true

                    }else if ((realm_items!![i]?.item_width!!.toDouble()) >= helperLongestSide!!.toDouble()){
                        return true

                    }else if ((realm_items!![i]?.item_height!!.toDouble()) >= helperLongestSide!!.toDouble()){
                        return true
                    }else if (three_dimensional >=  helperThreeDimensional!!.toDouble()){
                        return true
                    }
                }
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
        return false
    }


    /**
     * Set Dialog
     */
    private fun optionsAlert() {
        // Shows the photo-source dialog on a transparent background. The _call view opens the
        // camera, the _message view opens the gallery picker, and cancel only closes the dialog.
        val dialog = Dialog(activity!!)
        dialog.getWindow()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_image_upload_option)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val tvCall = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_call)
        val tvMessage = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_message)
        val tvCancel = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_cancel)
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvCall.setOnClickListener {
            openCamera()
            dialog.dismiss()
        }
        tvMessage.setOnClickListener {
            dialog.dismiss()
            selectItemPicture()
        }
        dialog.show()
    }

    /*
* Open Camera using Camera Intent
* */

    private fun openCamera() {
        // The photo file gets a millisecond-timestamp name in the external cache. Its FileProvider
        // URI goes into EXTRA_OUTPUT, so the camera writes the full image there instead of
        // returning a thumbnail in the result intent.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val storageDir = activity?.getExternalCacheDir()
        val photoCap = System.currentTimeMillis().toString() + ".jpg"
        imageFilePath = File(storageDir, photoCap)

        if (imageFilePath != null)
            imageFileUri = FileProvider.getUriForFile(activity!!, "com.ellavel.user.provider", imageFilePath!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, mRC_TAKE_PHOTO)
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type returns the picked content URI in the result
     * intent's data, which the gallery branch of onActivityResult reads.
     */
    private fun selectItemPicture() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), mIMAGE_FROMGALLERY_REQUESTCODE)
    }


    /**
     * Returns true only when both read and write storage are already granted. Otherwise it asks
     * for both with mReadStoragePermissionCode, the code onRequestPermissionsResult checks, and
     * returns false so the caller waits.
     */
    private fun requestPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(activity!!, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), mReadStoragePermissionCode)
            false
        }
    }






    //-----------------S3 Bucket Methods-----------------
    private fun s3BucketInit() {
        // The !! calls require the session to hold the bucket name and both keys, and this runs
        // during onCreateView.
        s3_bucket_name = mSessionManager!!.getKeyS3BucketName()!!
        s3_bucket_access_key = mSessionManager!!.getKeyS3AccessKey()!!
        s3_bucket_secret_key = mSessionManager!!.getKeyS3SecretKey()!!
        // TransferUtility uploads run through TransferService, so the service is started before
        // any upload is built.
        activity?.startService(Intent(activity, TransferService::class.java))
        // All uploads from this fragment use a client with these credentials, fixed to the
        // US_EAST_1 region.
        credentials = BasicAWSCredentials(s3_bucket_access_key, s3_bucket_secret_key)
        s3Client = AmazonS3Client(credentials)
        s3Client?.setRegion(Region.getRegion(Regions.US_EAST_1))
    }

    /**
     * Runs the whole upload: work out a base name from the URI, build a unique object name, copy
     * the source into a local file, then hand that file to TransferUtility. The loader stays up
     * until the listener sees completion, failure or an error.
     */
    private fun uploadToS3Bucket(mImageUrl: Uri?) {
        if (mImageUrl != null) {
            mLoader?.show()
            uploaded_file_name = ""
            val picture_path = mImageUrl.toString()
            // Example: for a URI ending in "123.jpg", picture_name is "123.jpg", the split gives
            // ["123", "jpg"], and so File_names is "123" and Extension is "jpg".
            val picture_name = picture_path.substring(picture_path.lastIndexOf("/") + 1)
            val split_array = picture_name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split_array.size == 2) {
                File_names = split_array[0]
                Extension = split_array[1]
            } else {
                // Names with extra dots are split on ".jpg" instead. If that also yields more than
                // one part, File_names keeps its value from the previous upload.
                val split_array_2 = picture_name.split(".jpg".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split_array_2.size == 1) {
                    File_names = split_array_2[0]
                }
            }
            // Hashing the base name together with the current epoch seconds gives a 32-character
            // hex name, so repeated uploads of the same file get different object names.
            val file_name_md5 = md5Encryption(File_names + (System.currentTimeMillis() / 1000).toString()) + ".jpg"

            // The source is copied into the public Pictures directory under its own last path
            // segment; if that copy fails, the loader is dismissed and the upload is abandoned
            // with a toast.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/" + picture_name)
            if (!createFile(activity!!, mImageUrl, file)) {
                mLoader?.dismiss()
                Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                return
            }
            val transferUtility = TransferUtility.builder()
                    .context(activity)
                    .defaultBucket(s3_bucket_name)
                    .s3Client(s3Client)
                    .build()
            uploaded_file_name = file_name_md5
            // The object is stored under images/items/ with a public-read ACL, and the observer
            // reports state changes back through the listener below.
            uploadObserver = transferUtility.upload("images/items/" + file_name_md5, file, CannedAccessControlList.PublicRead)
            uploadObserver?.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    // On completion, both the local URI and the uploaded object name are saved on
                    // the row recorded in few_items_image_upload_item_id. The reload and notify
                    // then let the adapter show the new image, and validation sees a non-empty
                    // image name.
                    if (TransferState.COMPLETED === state) {
                        uploadObserver?.getAbsoluteFilePath()
                        mLoader?.dismiss()
                        realmController?.let { realmController?.updateItemImageUriFewItems(few_items_image_upload_item_id!!, mImageUrl.toString())  }
                        realmController?.let { realmController?.updateItemImageNameFewItems(few_items_image_upload_item_id!!, uploaded_file_name)  }

                        realm_items = realmController?.getFewItems()
                        mFewItemsAdapter?.notifyDataSetChanged()


                    } else if (TransferState.FAILED == state) {
                        mLoader?.dismiss()
                        file.delete()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                // Clearing the name here means a failed transfer never leaves an object name to be
                // stored on a row.
                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    uploaded_file_name = ""
                    mLoader?.dismiss()
                }
            })
            val mUploadObserverStatus = uploadObserver?.getState()?.let { TransferState.COMPLETED== it }
        }
    }

    /**
     * Each digest byte is masked to 0–255 and written as two lowercase hex digits, with a leading
     * zero when needed; for example, byte 0x0A becomes "0a", so the result is always 32
     * characters. It returns an empty string if MD5 is unavailable.
     */
    fun md5Encryption(message: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            val digested = md.digest(message.toByteArray())

            val sb = StringBuilder()
            digested.forEach {
                var hex = Integer.toHexString(0xFF and it.toInt())
                while (hex.length < 2) {
                    hex = "0" + hex
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Streams the source URI's content into dstFile. It returns false when the resolver gives no
     * stream or when copying throws an IOException, and true after both streams are closed.
     */
    private fun createFile(context: Context, srcUri: Uri, dstFile: File): Boolean {
        try {
            val inputStream = context.contentResolver.openInputStream(srcUri) ?: return false
            val outputStream = FileOutputStream(dstFile)
            IOUtils.copy(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }
    //End S3 Bucket

    /**
     * Initialization Bottom Sheet For Alert
     */
    private fun initBottomSheetAlert(mView: View?) {
        // The !! requires the inflated layout to contain alert_bottom_sheet_layout;
        // BottomSheetBehavior.from also needs that view to carry a bottom-sheet behavior.
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(mView?.findViewById<ConstraintLayout>(R.id.alert_bottom_sheet_layout)!!)
        mCloseBgViewAlert = mView?.findViewById(R.id.close_bg_view_alert)
        mTvAlertOkay = mView?.findViewById(R.id.tv_alert_okay)
        mTvAlertCancel = mView?.findViewById(R.id.tv_alert_cancel)
        mTvAlertTitle = mView?.findViewById(R.id.tv_alert_title)
        mTvAlertMessage = mView?.findViewById(R.id.tv_alert_message)

        mTvAlertTitle?.text = getString(R.string.helper_mandatory)
        mTvAlertMessage?.text = getString(R.string.helpers_alerts_notes)
        mTvAlertOkay?.text = getString(R.string.yes)
        mTvAlertCancel?.text = getString(R.string.no)

        // Tapping the dimmed background only toggles the sheet closed and does not finish the
        // screen.
        mCloseBgViewAlert?.setOnClickListener {
            closeBottomSheetAlert()
        }
        // The "no" button finishes with helper count "1" and the "yes" button with "0". Either
        // choice ends the activity through setResultFewItems.
        mTvAlertCancel?.setOnClickListener {
            setResultFewItems("1")
        }

        mTvAlertOkay?.setOnClickListener {
                setResultFewItems("0")
        }


        bottomSheetBehaviorAlert?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }
                    // The background view is shown only while the sheet is expanded and hidden
                    // again once it collapses, so it catches taps only while the alert is open.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        requireView().findViewById<View>(R.id.close_bg_view_alert).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        requireView().findViewById<View>(R.id.close_bg_view_alert).visibility = View.GONE
                    }
                    // Dragging is not allowed: snap back to expanded
                    BottomSheetBehavior.STATE_DRAGGING -> bottomSheetBehaviorAlert?.setState(BottomSheetBehavior.STATE_EXPANDED)
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Bottom Sheet Behaviour Show and Hide
     */
    private fun bottomSheetBehaviorAlert() {
        // Toggles the sheet: if it is expanded it collapses, and any other state, including
        // hidden, expands it.
        if (bottomSheetBehaviorAlert != null && bottomSheetBehaviorAlert!!.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorAlert?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            bottomSheetBehaviorAlert?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Hides the background view at once, then toggles the sheet; called while the sheet is
     * expanded, this collapses it.
     */
    fun closeBottomSheetAlert() {
        mCloseBgViewAlert?.setVisibility(View.GONE)
        bottomSheetBehaviorAlert()
    }

}
