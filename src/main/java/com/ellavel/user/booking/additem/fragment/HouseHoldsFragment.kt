/*
 * Lets the user choose a room count from a spinner and keeps one household item record per room in
 * Realm through HouseHoldsRealmController, listed in a RecyclerView whose adapter calls back here
 * for image uploads. onCreateView builds the views first, then the S3 client, then the Done button
 * and the spinner listener. Choosing a count creates or resizes the records through setAdapter or
 * updateAdapter. An image click goes through the permission check, an options dialog, the camera
 * or gallery, onActivityResult and uploadToS3Bucket, whose completion writes to the record whose
 * id was saved at click time. Done runs validateHouseHolds, which ends the activity with a result.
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
import android.widget.AdapterView
import android.widget.Spinner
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
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.realmodel.HouseHoldsRealmModel
import com.ellavel.user.R
import com.ellavel.user.Utils.SnackFlashBar
import com.ellavel.user.booking.additem.adapter.HouseHoldsRecylerViewAdapter
import com.ellavel.user.booking.additem.adapter.HouseHoldsRoomCountAdapter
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

/**
 * itemLocationInfo supplies the pick and drop addresses and coordinates that are copied into every
 * record setAdapter or updateAdapter creates.
 */
@Suppress("IMPLICIT_CAST_TO_ANY", "NAME_SHADOWING")
class HouseHoldsFragment(var itemLocationInfo: AddItemLocationInfo) : Fragment(), CustomOnClickListener, View.OnClickListener {
    private var snackFlashBar: SnackFlashBar? = null
    var realmController: HouseHoldsRealmController? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realm: Realm? = null
    var realmItemInfo: Realm? = null
    /**
     * Query results for the stored records, reassigned after each change; validateHouseHolds reads
     * this field and does nothing while it is null.
     */
    var realm_house_holds: RealmResults<HouseHoldsRealmModel>? = null

    private var mLoader: Dialog? = null
    private var mSessionManager: SessionManager? = null

    private var mRoomCountArrayList: ArrayList<String>? = null
    private var mRoomCountAdatper: HouseHoldsRoomCountAdapter? = null

    private var rv_house_holds: RecyclerView? = null
    private var mSpinnerRoomCounts: Spinner? = null
    /**
     * Gates the spinner listener; initialization sets it to true in both of its branches before
     * the listener is attached.
     */
    private var mIsSpinnerClicked: Boolean? = false
    private var mHouseHoldsDone: TextView? = null
    /**
     * The request codes 3, 2 and 4 only need to differ from each other, because onActivityResult
     * and onRequestPermissionsResult tell the flows apart by them.
     */
    private val mRC_TAKE_PHOTO = 3
    private val mIMAGE_FROMGALLERY_REQUESTCODE = 2
    private var mHouseHoldsRecylerViewAdapter: HouseHoldsRecylerViewAdapter? = null

    /**
     * Running item number used by the add and remove loops; its value between calls carries no
     * meaning.
     */
    private var mItemsCount: Int = 0
    private val mReadStoragePermissionCode = 4
    /**
     * Text of the chosen spinner entry, or "" while the placeholder entry is selected.
     */
    private var mRoomcount: String = ""
    /**
     * Set by openCamera; the camera branch of onActivityResult treats a null uri as a failed
     * capture.
     */
    private var imageFileUri: Uri? = null
    private var bitmap: Bitmap? = null
    private var imageFilePath: File? = null
    /**
     * Saved when an image is clicked; the item id is read back when the upload completes, so it
     * must still name the clicked record at that point.
     */
    private var house_holds_image_upload_position: Int? = null
    private var house_holds_image_upload_item_id: Int? = null

    /**
     * Filled by s3BucketInit from the session and used to build the client and TransferUtility.
     */
    private var s3_bucket_access_key: String = ""
    private var s3_bucket_secret_key: String = ""
    private var s3_bucket_name: String = ""
    private var credentials: BasicAWSCredentials? = null
    private var s3Client: AmazonS3Client? = null
    private var uploadObserver: TransferObserver? = null

    /**
     * Upload key name, set just before the transfer starts and cleared on error; on completion it
     * is written to the record.
     */
    internal var uploaded_file_name: String = ""
    /**
     * Base name and extension taken from the last path segment of the uploaded uri.
     */
    internal var File_names: String = ""
    internal var Extension: String = ""
    internal var thumb_width: Int = 201
    internal var thumb_height: Int = 201

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // initialization must run first: it creates mSessionManager, which s3BucketInit reads, and
        // finds the views that the listeners below are attached to.
        val mView = inflater.inflate(R.layout.fragment_house_hold, container, false)
        initialization(mView)
        s3BucketInit()
        initializeOnClickListner()
        // Entry 0 is the placeholder and entry i holds the text of i. For example, picking
        // position 3 with no stored records calls setAdapter("3") and creates items 1 to 3, while
        // picking 3 with 5 stored records calls updateAdapter("3", 5), which removes items 4 and
        // 5.
        mSpinnerRoomCounts?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (mIsSpinnerClicked!!){
                    // Choosing the placeholder deletes every stored record and hides the list.
                    if(position == 0){
                        mRoomcount = ""
                        realmController?.clearAll()
                        rv_house_holds?.visibility = View.GONE
                    }else{
                        rv_house_holds?.visibility = View.VISIBLE
                        mRoomcount = mRoomCountArrayList?.get(position)!!
                        // Decides between resizing the existing records and building them from
                        // scratch.
                        var count : Int? = realmController?.getHouseHoldsItemsCount()
                        if(count!! >0){
                            updateAdapter(mRoomcount, count!!)
                        }else{
                            setAdapter(mRoomcount)
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        return mView
    }

    /**
     * Below API 23 there is no runtime permission step, so the dialog opens at once. Otherwise, if
     * requestPermission has to ask, the dialog is opened later from onRequestPermissionsResult.
     */
    override fun onItemClickListenerImageUpload(view: View, position: Int, itemId: Int, action: String) {
        house_holds_image_upload_position=position
        house_holds_image_upload_item_id = itemId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestPermission()) {
                optionsAlert()
            }
        } else {
            optionsAlert()
        }
    }

    override fun onItemClickListenerAdd(view: View, position: Int, action: String, item_id: Int, name: String, quantity: String, weight: String, length: String, width: String, height: String) {

    }

    override fun onItemClickListenerDelete(view: View, position: Int, item_id: Int, action: String) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result, which is the read permission as ordered in
            // requestPermission, decides whether the dialog opens.
            mReadStoragePermissionCode -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    optionsAlert()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks and captures are ignored without any message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mIMAGE_FROMGALLERY_REQUESTCODE) {
                try {
                    if (data != null) {
                        // The gallery bitmap is written at full JPEG quality to a timestamped file
                        // in the external cache, so that Compressor can work on a real file. A
                        // missing data uri throws here and lands in the outer catch, which shows
                        // the toast.
                        bitmap = BitmapFactory.decodeStream(activity?.contentResolver?.openInputStream(data.data!!))
                        imageFilePath = File(activity?.externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
                        val outputStream = FileOutputStream(imageFilePath)
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        bitmap = BitmapFactory.decodeFile(imageFilePath?.absolutePath)
                        var file = File(imageFilePath?.absolutePath)
                        try {
                            // If compression throws, the uncompressed file is uploaded instead.
                            file = Compressor(activity!!).compressToFile(file)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        uploadToS3Bucket(Uri.fromFile(file))
                    } else {
                        Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == mRC_TAKE_PHOTO) {
                try {
                    // The camera wrote the photo straight to imageFilePath through EXTRA_OUTPUT in
                    // openCamera, so only compression and upload remain.
                    if (imageFileUri != null) {
                        var file = File(imageFilePath?.absolutePath)
                        try {
                            file = Compressor(activity!!).compressToFile(file)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        uploadToS3Bucket(Uri.fromFile(file))
                    } else {
                        Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Only the Done button is handled; clicks from other views pass through without effect.
        if (id == mHouseHoldsDone?.id) {
            validateHouseHolds()
        }
    }

    /**
     * Creates the Realm controllers, loader and session, fills the spinner and restores any
     * records already stored. It must run before s3BucketInit and before the spinner listener is
     * attached.
     */
    @SuppressLint("WrongConstant")
    private fun initialization(mView: View?) {
        realmController = HouseHoldsRealmController()
        realm = realmController?.getRealm()
        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()
        snackFlashBar = SnackFlashBar(activity!!)

        mLoader = Loader(activity!!).create()
        mSessionManager = SessionManager(activity!!)
        mRoomCountArrayList = ArrayList()

        rv_house_holds = mView?.findViewById<RecyclerView>(R.id.rv_house_hold)

        mSpinnerRoomCounts = mView?.findViewById<Spinner>(R.id.spinner_house_holds_room_count)
        mHouseHoldsDone = mView?.findViewById<TextView>(R.id.tv_house_holds_done)

        val mSuggestionMap = mSessionManager!!.getHelperSuggestionInfo() as Map<String, String>
        // The stored maximum room count must be a numeric string. For example, "4" gives the
        // entries placeholder, "1", "2", "3" and "4".
        val mLooperCount = mSuggestionMap.get(mSessionManager?.KEY_HELPER_MAXROOM)?.toInt()

        mRoomCountArrayList?.clear()
        mRoomCountArrayList?.add(resources.getString(R.string.number_of_rooms))
        for (i in 0..mLooperCount!! - 1) {
            mRoomCountArrayList?.add((i + 1).toString())
        }

        mRoomCountAdatper = HouseHoldsRoomCountAdapter(activity!!, mRoomCountArrayList!!)
        mSpinnerRoomCounts?.adapter = mRoomCountAdatper

        var recyclerLayoutManager =  LinearLayoutManager(activity)
        recyclerLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_house_holds?.layoutManager = recyclerLayoutManager

        // Because entry i holds the text of i, the stored record count is also the spinner index.
        // For example, 3 records select "3". If the listener later reports that selection,
        // updateAdapter("3", 3) sees equal counts and changes nothing.
        if(realmController?.hasHouseHolds()!!){
            rv_house_holds?.visibility = View.VISIBLE
            mRoomcount = realmController?.getHouseHoldsItemsCount().toString()
            mSpinnerRoomCounts?.setSelection(mRoomcount.toInt())
                realm_house_holds = realmController?.getHouseHolds()
                mHouseHoldsRecylerViewAdapter = HouseHoldsRecylerViewAdapter(activity!!, realm_house_holds!!, this)
                rv_house_holds?.adapter = mHouseHoldsRecylerViewAdapter
                mIsSpinnerClicked = true
        } else {
            mIsSpinnerClicked = true
        }
    }


    /**
     * Rebuilds from scratch: it deletes every record, then adds records numbered 1 to room_count
     * with blank text fields, "No" in the sixth argument and the route from itemLocationInfo, and
     * gives a new adapter fresh results.
     */
    @SuppressLint("WrongConstant")
    private fun setAdapter(room_count : String){
        var recyclerLayoutManager =  LinearLayoutManager(activity)
        recyclerLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_house_holds?.layoutManager = recyclerLayoutManager
        realmController?.clearAll()
        mItemsCount = 0
        for(i in 1..room_count.toInt()){
            mItemsCount = i
            realmController?.addHouseHolds(mItemsCount, "", "", "", "","No", "", itemLocationInfo.pick_address, itemLocationInfo.drop_address,itemLocationInfo.pick_short_address, itemLocationInfo.drop_short_address, itemLocationInfo.pickup_lat, itemLocationInfo.pickup_lng, itemLocationInfo.drop_lat, itemLocationInfo.drop_lng, "")
        }
        realm_house_holds = realmController?.getHouseHolds()
        mHouseHoldsRecylerViewAdapter = HouseHoldsRecylerViewAdapter(activity!!, realm_house_holds!!, this)
        rv_house_holds?.adapter = mHouseHoldsRecylerViewAdapter
    }

    private fun initializeOnClickListner() {
        if (mHouseHoldsDone != null) mHouseHoldsDone?.setOnClickListener(this)
    }


    /**
     * Resizes the stored records to room_count while keeping the existing ones. With no adapter
     * yet it falls back to a full rebuild.
     */
    private fun updateAdapter(room_count: String, current_item_count:Int) {
        if(mHouseHoldsRecylerViewAdapter == null){
            setAdapter(room_count)
        }else {
            val houseHolds = realmController?.getHouseHolds()
            // Pickup and drop instructions, the carry-to-flight value and the balloons are read
            // from the last record, at index current_item_count - 1, before any removal. They are
            // then passed back through the controller's FewItems updates with 0 as the first
            // argument.
            val mItemPickupInstructions = houseHolds?.get(current_item_count - 1)!!.getItem_pickup_instructions()
            val mItemDropInstructions = houseHolds?.get(current_item_count - 1)!!.getItem_drop_instructions()
            val mItemCarryToFlight = houseHolds?.get(current_item_count - 1)!!.getItem_carry_to_flight()
            val mItemBallons = houseHolds?.get(current_item_count - 1)!!.getBalloons()

            // Equal counts leave the records untouched.
            if (room_count.toInt() != current_item_count) {
                if (room_count.toInt() > current_item_count) {
                    var item_count = room_count.toInt() - current_item_count
                    mItemsCount = 0
                    // New records continue the numbering. For example, going from 2 to 5 adds
                    // items 3, 4 and 5.
                    for (i in 1..item_count) {
                        mItemsCount = current_item_count + i
                        realmController?.addHouseHolds(mItemsCount, "", "", "", "","No", "", itemLocationInfo.pick_address, itemLocationInfo.drop_address,itemLocationInfo.pick_short_address, itemLocationInfo.drop_short_address, itemLocationInfo.pickup_lat, itemLocationInfo.pickup_lng, itemLocationInfo.drop_lat, itemLocationInfo.drop_lng, "")
                    }
                    realmController?.updateHouseHoldsPickupInstructionsFewItems(0, mItemPickupInstructions)
                    realmController?.updateHouseHoldsDropInstructionsFewItems(0, mItemDropInstructions)
                    realmController?.updateItemCarryToFlightFewItems(0, mItemCarryToFlight)
                    realmController?.updateHouseHoldsballonsFewItems(0, mItemBallons)
                    realm_house_holds = realmController?.getHouseHolds()
                    mHouseHoldsRecylerViewAdapter?.notifyDataSetChanged()
                } else if (room_count.toInt() < current_item_count) {
                    val count = current_item_count - room_count.toInt()
                    mItemsCount = 0
                    // Items above the new count are removed by number. For example, going from 5
                    // to 2 removes items 3, 4 and 5.
                    for (i in 1..count) {
                        mItemsCount = room_count.toInt() + i
                        realmController?.removeHouseHolds(mItemsCount)
                    }
                    realmController?.updateHouseHoldsPickupInstructionsFewItems(0, mItemPickupInstructions)
                    realmController?.updateHouseHoldsDropInstructionsFewItems(0, mItemDropInstructions)
                    realmController?.updateItemCarryToFlightFewItems(0, mItemCarryToFlight)
                    realmController?.updateHouseHoldsballonsFewItems(0, mItemBallons)

                    realm_house_holds = realmController?.getHouseHolds()
                    mHouseHoldsRecylerViewAdapter?.notifyDataSetChanged()
                }
            }

        }
    }


    /**
     * Returns true only when both read and write storage are already granted. Otherwise it asks
     * for both under code 4 and returns false, so the caller waits for onRequestPermissionsResult.
     */
    private fun requestPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), mReadStoragePermissionCode)
            false
        }

    }
    /**
     * Shows a title-less dialog with a transparent background. txt_lbl_Call starts openCamera,
     * txt_lbl_SMS starts selectItemPicture, and the third view only dismisses the dialog.
     */
    private fun optionsAlert() {
        val dialog: Dialog
        dialog = Dialog(activity)
        dialog.window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_image_upload_option)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val txt_lbl_Call = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_call)
        val txt_lbl_SMS = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_message)
        val txt_lbl_Cancel = dialog.findViewById<TextView>(R.id.alert_image_upload_option_text_view_cancel)

        txt_lbl_Cancel.setOnClickListener { dialog.dismiss() }
        txt_lbl_Call.setOnClickListener {
            openCamera()
            dialog.dismiss()
        }
        txt_lbl_SMS.setOnClickListener {
            dialog.dismiss()
            selectItemPicture()
        }
        dialog.show()
    }

    /**
     * Creates a timestamped target file in the external cache and shares it through the
     * FileProvider authority, with read permission granted to the camera app. Both the path and
     * the uri are kept in fields for onActivityResult.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        imageFilePath = File(activity?.externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
        if (imageFilePath != null)
            imageFileUri = FileProvider.getUriForFile(activity!!, "com.ellavel.user.provider", imageFilePath!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
        intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, mRC_TAKE_PHOTO)
    }

    /**
     * Lets the user pick any image type through a chooser; the result arrives under code 2 with
     * the image uri in the intent data.
     */
    private fun selectItemPicture() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), mIMAGE_FROMGALLERY_REQUESTCODE)
    }

    /**
     * Reads the bucket name and keys from the session and starts TransferService, which
     * TransferUtility uploads rely on. The client is fixed to the US_EAST_1 region.
     */
    private fun s3BucketInit() {
        s3_bucket_name = mSessionManager?.getKeyS3BucketName()!!
        s3_bucket_access_key = mSessionManager?.getKeyS3AccessKey()!!
        s3_bucket_secret_key = mSessionManager?.getKeyS3SecretKey()!!

        activity?.startService(Intent(activity, TransferService::class.java))
        credentials = BasicAWSCredentials(s3_bucket_access_key, s3_bucket_secret_key)
        s3Client = AmazonS3Client(credentials)
        s3Client?.setRegion(Region.getRegion(Regions.US_EAST_1))
    }

    /**
     * A null uri does nothing. Otherwise it shows the loader, copies the file into the public
     * Pictures directory and uploads that copy. The loader is dismissed by completion, failure,
     * error or a failed copy.
     */
    private fun uploadToS3Bucket(fileUri: Uri?) {
        if (fileUri != null) {
            mLoader?.show()
            uploaded_file_name = ""
            val fileName = fileUri.toString()
            val lastFileIndex = fileName.lastIndexOf("/") + 1
            val path = fileName.substring(lastFileIndex)
            val split = path.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
            // A name with one dot splits cleanly: "abc.jpg" gives "abc" and "jpg". With more dots,
            // the regex ".jpg", where the dot matches any character, strips the ending instead:
            // "a.b.jpg" gives "a.b". If neither applies, File_names keeps its previous value.
            if (split.size == 2) {
                File_names = split[0]
                Extension = split[1]
            } else {
                val fileNames = Regex(".jpg").split(path, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (fileNames.size == 1) {
                    File_names = fileNames[0]
                }
            }
            // The key is the 32-character MD5 hex of the base name plus the current epoch seconds,
            // with ".jpg" added, so repeated uploads of one name get different keys.
            val uploading_image_name = md5Encryption(File_names + (System.currentTimeMillis() / 1000).toString()) + ".jpg"
            val fileToUpload = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/" + path)
            if (!createFile(activity!!, fileUri, fileToUpload)) {
                mLoader?.dismiss()
                Toast.makeText(activity, getString(R.string.error_selecting_the_photo), Toast.LENGTH_SHORT).show()
                return
            }
            val transferUtility = TransferUtility.builder()
                    .context(activity)
                    .defaultBucket(s3_bucket_name)
                    .s3Client(s3Client)
                    .build()
            uploaded_file_name = uploading_image_name
            // Objects go under the images/items/ prefix with public-read access.
            uploadObserver = transferUtility.upload("images/items/" + uploading_image_name, fileToUpload, CannedAccessControlList.PublicRead)
            uploadObserver?.setTransferListener(object : TransferListener {
                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    uploaded_file_name = ""
                    mLoader?.dismiss()
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                }

                // On COMPLETED, the local file uri and the uploaded name are written to the record
                // saved at click time, and the list is refreshed. On FAILED, the copy in Pictures
                // is deleted.
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (TransferState.COMPLETED == state) {
                        uploadObserver?.getAbsoluteFilePath()
                        mLoader?.dismiss()
                        realmController?.updateItemImageUriHouseHolds(house_holds_image_upload_item_id!!, fileUri.toString())
                        realmController?.updateItemImageNameHouseHolds(house_holds_image_upload_item_id!!, uploaded_file_name)
                        realm_house_holds = realmController?.getHouseHolds()
                        mHouseHoldsRecylerViewAdapter?.notifyDataSetChanged()
                    } else if (TransferState.FAILED == state) {
                        mLoader?.dismiss()
                        fileToUpload.delete()
                    }
                }
            })
            uploadObserver?.state == TransferState.COMPLETED

        }
    }

    /**
     * Hex-encodes the MD5 digest of the message's UTF-8 bytes. Each byte is masked to 0 to 255 and
     * left-padded to two digits, so 0x0A becomes "0a" and the result is 32 lowercase characters.
     * It returns "" if MD5 is unavailable.
     */
    fun md5Encryption(message: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            val messageBytes = message.toByteArray()
            md.update(messageBytes)
            val messageDigest = md.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2)
                    h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Copies the content at srcUri into dstFile through the content resolver. It returns false
     * when no stream can be opened or an IOException occurs, and the caller then aborts the
     * upload.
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

    /**
     * Checks records in list order and stops at the first problem, scrolling to it and showing a
     * snackbar with its 1-based number. Only when the last index passes every check does it return
     * RESULT_OK with item_type "house_holds" and finish the activity. An empty list does nothing.
     */
    private fun validateHouseHolds(){
        if (realm_house_holds == null) return
        for (i in 0 until realm_house_holds!!.size) {
            if (realm_house_holds?.get(i)?.getItem_image_uri() == "") {
                rv_house_holds?.scrollToPosition(i)
                snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.please_upload_house_hold_image) +" "+(i + 1)+" "+ getString(R.string.house_hold_image), activity?.findViewById<ConstraintLayout>(R.id.add_item_constraint)!!, "error")
                return
            }

            // A record needs both the local uri and the uploaded name, and the name is set only
            // when the upload completes.
            if (realm_house_holds?.get(i)?.getItem_image_name() == "") {
                rv_house_holds?.scrollToPosition(i)
                snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.please_upload_house_hold_image) +" "+(i + 1)+" "+ getString(R.string.house_hold_image), activity?.findViewById<ConstraintLayout>(R.id.add_item_constraint)!!, "error")
                return
            }
            // When the balloon suggestion is anything but "0", each record must also have a
            // balloon value other than "0" or "".
            if(mSessionManager!!.geBallonSuggestion() != "0"){
                if (realm_house_holds?.get(i)?.getBalloons() == "0" || realm_house_holds?.get(i)?.getBalloons() == "") {
                    rv_house_holds?.scrollToPosition(i)
                    snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.select_balloons), activity?.findViewById<ConstraintLayout>(R.id.add_item_constraint)!!, "error")
                    return
                }
                if (i == realm_house_holds!!.size-1) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("item_type", "house_holds")
                    activity?.setResult(Activity.RESULT_OK, returnIntent)
                    activity?.finish()
                }
            }
            else{
                if (i == realm_house_holds!!.size-1) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("item_type", "house_holds")
                    activity?.setResult(Activity.RESULT_OK, returnIntent)
                    activity?.finish()
                }
            }
        }
    }
}
