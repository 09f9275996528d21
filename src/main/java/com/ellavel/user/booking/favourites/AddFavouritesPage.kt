/*
 * Lets the user pick a point on a map, give it a title and save it as a favourite location, either
 * as a new entry or as an edit of an existing one. onCreate reads the starting address,
 * coordinates, mode key and the already saved list from the intent, asks for the map
 * asynchronously and binds the views. Once the map is ready, camera moves clear the address and
 * camera idle stores the new target in mLatitude/mLongitude with a reverse-geocoded address. The
 * autocomplete result also updates these fields. Saving checks for duplicate titles or addresses
 * and for connectivity, then posts to the create or edit endpoint depending on mKey.
 */
package com.ellavel.user.booking.favourites

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.ellavel.user.R
import com.ellavel.user.booking.favourites.modal.Location
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is itself the map, click and text callback, so all handlers share the fields below.
 */
class AddFavouritesPage : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, TextWatcher {
    private var mContext : Activity? = null
    private lateinit var mBackLay : RelativeLayout
    private lateinit var mSaveLay : RelativeLayout
    private lateinit var mSaveTv : TextView
    private lateinit var mAddressTv : TextView
    private lateinit var mTitleEt : EditText
    private var mAddress = ""
    /**
     * Compared with "edit" case-sensitively in init, but with "new" ignoring case in saveLocation,
     * so any value other than "new" in any case goes to the edit endpoint.
     */
    private var mKey = ""
    private var mLocationKey =""
    private var mTitle = ""
    /**
     * These are the coordinates sent to the server, and they change on camera idle and on an
     * autocomplete result; onMapReady treats 0.0 in either one as having no location.
     */
    private var mLatitude = 0.0
    private var mLongitude = 0.0
    /**
     * Kept apart from mLatitude/mLongitude so the current-location card can always animate back to
     * the point the page opened with.
     */
    private var mStartLocationLatitude = 0.0
    private var mStartLocationLongitude = 0.0
    /**
     * Set on every camera move and cleared on idle, so the idle handler only re-geocodes after an
     * actual move.
     */
    private var mHasCameraMoved = false
    private var mGoogleMap: GoogleMap? = null
    private var mPlaceAutoCompleteRequestCode = 1
    private var mLoader : Dialog? = null
    private var apiCall: Call<ResponseBody>? = null
    private lateinit var mStartLocationCv : CardView
    private var mSessionManager : SessionManager? = null
    /**
     * Loaded from the session and post-decremented in onFailure; each onResponse reloads it from
     * the session.
     */
    private var mRetryCount = 0
    /**
     * -1 matches no index, so nothing is skipped in the duplicate check; in edit mode the entry's
     * own index is skipped so its unchanged title or address is not reported as a duplicate.
     */
    private var mEditListPosition = -1
    /**
     * Stays null when the intent has no list, and saveLocation then skips the duplicate check.
     */
    private var mSavedFavLocation  : ArrayList<Location>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_favourites_page)
        mContext = this@AddFavouritesPage
        // Runs before init because init fills the title and address fields from the values read
        // here.
        getIntentValues()
        initializeMap()
        init()
    }

    private fun initializeMap() {
        try {
            // If the fragment is missing or of another type, the exception is caught and only
            // printed, so onMapReady never runs and the address only changes through autocomplete.
            val fragment = supportFragmentManager.findFragmentById(R.id.activity_add_favourites_page_map) as SupportMapFragment
            fragment.getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getIntentValues() {
        if (intent != null) {
            // "address" and "key" are required because the !! throws if they are absent; the
            // optional extras are guarded by hasExtra.
            mAddress = intent.extras?.getString("address")!!
            mKey = intent.extras?.getString("key")!!
            if (intent.hasExtra("locationKey")) mLocationKey = intent.extras?.getString("locationKey")!!
            if (intent.hasExtra("title")) mTitle = intent.extras?.getString("title")!!
            if (intent.hasExtra("listPosition")) mEditListPosition = intent.extras?.getInt("listPosition")!!
            // Bundle.getDouble returns 0.0 for a missing key, which onMapReady then takes as
            // having no location.
            mLatitude = intent.extras?.getDouble("latitude")!!
            mLongitude = intent.extras?.getDouble("longitude")!!
            mStartLocationLatitude = mLatitude
            mStartLocationLongitude = mLongitude
           mSavedFavLocation = intent.extras?.getParcelableArrayList("locationsList")
        }
    }

    private fun init() {
        mLoader = Loader(mContext!!).create()
        mSessionManager = SessionManager(mContext!!)
        mRetryCount = mSessionManager!!.getRetryCount()
        mBackLay = findViewById(R.id.activity_add_favourites_page_layout_back)
        mSaveLay = findViewById(R.id.activity_add_favourites_page_layout_save)
        mSaveTv = findViewById(R.id.activity_add_favourites_page_text_view_save)
        mTitleEt = findViewById(R.id.activity_add_favourites_page_edit_text_title)
        // The title is prefilled only in edit mode; new entries start empty.
        if (mKey.equals("edit")) mTitleEt.setText(mTitle)
        mAddressTv = findViewById(R.id.activity_add_favourites_page_text_view_address)
        mAddressTv.text = mAddress
        mSaveTv = findViewById(R.id.activity_add_favourites_page_text_view_save)
        // Save stays hidden until afterTextChanged or the camera idle handler sees both title and
        // address non-empty.
        mSaveTv.visibility = View.INVISIBLE
        mStartLocationCv = findViewById(R.id.activity_add_favourites_now_page_card_view_current_location)
        initializeOnClick()
    }

    private fun initializeOnClick() {
        mBackLay.setOnClickListener(this)
        mSaveTv.setOnClickListener(this)
        mAddressTv.setOnClickListener(this)
        mStartLocationCv.setOnClickListener(this)
        mTitleEt.addTextChangedListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_add_favourites_page_layout_back -> finish()
            R.id.activity_add_favourites_page_text_view_address -> {
                // Searches all place types but only within the US; the result comes back in
                // onActivityResult under mPlaceAutoCompleteRequestCode.
                val autocompleteFilter = AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).setCountry("us").build()
                val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(this)
                startActivityForResult(intent, mPlaceAutoCompleteRequestCode)
            }
            R.id.activity_add_favourites_page_text_view_save -> {
                // A tap with an empty title, an empty address or the fetching placeholder does
                // nothing and shows no message.
                if (mTitleEt.text.isNotEmpty() && mAddressTv.text.isNotEmpty() && !mAddressTv.text.equals(getString(R.string.fetching_address)))
                saveLocation()
            }
            R.id.activity_add_favourites_now_page_card_view_current_location -> moveCamera(mStartLocationLatitude,mStartLocationLongitude,true)
        }
    }

    private fun saveLocation() {
        // Compares each saved entry, ignoring case, to the current title first and then to the
        // current address, and stops at the first match. So an entry matching both is reported as
        // a title clash. For example, with saved titles "Home" and "Work" and index 0 being
        // edited, typing "home" skips index 0 and finds no clash.
        var isTitleExist = false
        var isAddressExist = false
        if (mSavedFavLocation!=null) {
            for (i in 0 until mSavedFavLocation?.size!!) {
                if (i != mEditListPosition) {
                    if (mSavedFavLocation?.get(i)?.title.equals(mTitleEt.text.toString(), true)) {
                        isTitleExist = true
                        break
                    } else if (mSavedFavLocation?.get(i)?.address.equals(mAddressTv.text.toString(), true)) {
                        isAddressExist = true
                        break
                    }
                }
            }
        }
        when {
            isTitleExist -> {
                Toast.makeText(mContext,getString(R.string.title_already_available),Toast.LENGTH_SHORT).show()
            }
            isAddressExist -> {
                Toast.makeText(mContext,getString(R.string.address_already_available),Toast.LENGTH_SHORT).show()
            }
            // The connectivity check comes after the duplicate checks, so duplicate messages
            // appear even offline.
            FunUtils().isConnectedToInternet(mContext) -> {
                if (mKey.equals("new",true)) saveLocationApi() else editLocationApi()
            }
            else -> {
                // Dismissing matters when this runs again as a retry from onFailure, where the
                // loader is still showing.
                mLoader?.dismiss()
                FunUtils().showNoInternetAlert(mContext)
            }
        }
    }

        /**
         * Sends the form to the create endpoint and keeps the loader up until a response or the
         * last failed retry.
         */
        private fun saveLocationApi() {
            mLoader?.show()
            val params  = HashMap<String,String>()
                    params["user_id"] = mSessionManager!!.getUserId()
                    params["title"] =   mTitleEt.text.toString()
                    // Coordinates go out as Double.toString text, e.g. 40.7128 becomes "40.7128".
                    params["latitude"] = mLatitude.toString()
                    params["longitude"] = mLongitude.toString()
                    params["address"] = mAddressTv.text.toString()
                    Log.e("saveLocationRes",params.toString())
                        apiCall = RetrofitInstance.getInstance().saveFavouritesListApi(mSessionManager!!.getApiHeader(), params)
            apiCall?.enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            try {
                                mRetryCount = mSessionManager!!.getRetryCount()
                                mLoader?.dismiss()
                                // An unsuccessful HTTP response or an empty body only dismisses
                                // the loader. Otherwise "is_dead" means the session has ended,
                                // status "1" means success and closes the page, and any other
                                // status shows the server's message.
                                if (response.isSuccessful && response.body() != null) {
                                    // The body can be read only once, so the same string is logged
                                    // and then parsed.
                                    val strResponse = response.body()?.string()
                                    Log.e("saveLocationRes", strResponse)
                                  val jsonResponse = JSONObject(strResponse)
                                   if (jsonResponse.has("is_dead"))
                                   {
                                       FunUtils().sessionOutToast(applicationContext)
                                   }
                                   else if (jsonResponse.getString("status").equals("1")) {
                                        Toast.makeText(mContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show()
                                        finish()
                                    }
                                    else Toast.makeText(mContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            // Retry while attempts remain; the counter is reset on the next response
                            if (mRetryCount-- > 0){
                                saveLocation()
                            }else {
                                mLoader?.dismiss()
                            }
                            Log.e("saveLocationError", "error")
                        }
            })


        }

    /**
     * Same flow as saveLocationApi, but it also sends location_key to pick the record. That key
     * stays empty when the intent carried no "locationKey".
     */
    private fun editLocationApi() {
            mLoader?.show()
        val params  = HashMap<String,String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["title"] =   mTitleEt.text.toString()
        params["latitude"] = mLatitude.toString()
        params["longitude"] = mLongitude.toString()
        params["address"] = mAddressTv.text.toString()
        // The key comes only from the intent and never changes on this page.
        params["location_key"] = mLocationKey
            Log.e("editLocationparams",params.toString())
            apiCall = RetrofitInstance.getInstance().editFavouritesListApi(mSessionManager!!.getApiHeader(),params)
            apiCall?.enqueue(object  :Callback<ResponseBody>{
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        mRetryCount = mSessionManager!!.getRetryCount()
                        mLoader?.dismiss()
                        // Handles the response the same way as the create call: session end,
                        // success with finish, or the server's message.
                        if (response.isSuccessful && response.body() != null) {
                            val strResponse = response.body()?.string()
                            Log.e("editLocationRes", strResponse)
                            val jsonResponse = JSONObject(strResponse)
                          if (jsonResponse.has("is_dead"))
                          {
                              FunUtils().sessionOutToast(applicationContext)
                          }
                            else  if (jsonResponse.getString("status").equals("1")) {
                                Toast.makeText(mContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show()
                                finish()
                            }
                            else Toast.makeText(mContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Retry while attempts remain; the counter is reset on the next response
                    if (mRetryCount-- > 0){
                        saveLocation()
                    }else {
                        mLoader?.dismiss()
                    }
                    Log.e("editLocationError","error")
                }
            })
        }

    /**
     * Only title edits reach this; address changes update save visibility in the camera idle
     * handler instead.
     */
    override fun afterTextChanged(s: Editable?) {
        if (mTitleEt.text.isNotEmpty()&&mAddressTv.text.isNotEmpty())
            mSaveTv.visibility = View.VISIBLE
        else mSaveTv.visibility = View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * The lint warning is suppressed; no permission check is made before the last location is read
     * here.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        mGoogleMap = googleMap
        // If the device has no last known location, the map keeps its default camera and the
        // address text stays as set by init.
        if (mLatitude == 0.0 || mLongitude == 0.0) {
            val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            mFusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                if (location != null) moveCamera(location.latitude,location.longitude,false)
            }
        } else {
            moveCamera(mLatitude,mLongitude,false)
        }
        // Clearing the address while the camera moves makes the save guard's non-empty address
        // check fail until idle fills it again.
        mGoogleMap?.setOnCameraMoveListener(GoogleMap.OnCameraMoveListener {
            mHasCameraMoved = true
            mAddressTv!!.text = ""
        })
        // The camera target, the centre of the map, becomes the saved point, and the address is
        // geocoded again from it.
        mGoogleMap?.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener {
            if (mHasCameraMoved) {
                mHasCameraMoved = false
                mLatitude = mGoogleMap!!.cameraPosition.target.latitude
                mLongitude = mGoogleMap!!.cameraPosition.target.longitude
                mAddressTv!!.text = FunUtils().getAddressForLocation(mContext!!,mLatitude, mLongitude)
                if (mTitleEt.text.isNotEmpty()&&mAddressTv.text.isNotEmpty())
                    mSaveTv.visibility = View.VISIBLE
                else mSaveTv.visibility = View.GONE
            }
        })
    }
    /**
     * Fixed zoom of 16. The address is looked up for the given point before the camera moves. This
     * method does not assign mLatitude/mLongitude itself, so onActivityResult sets them before
     * calling it.
     */
    private fun moveCamera(latitude: Double, longitude: Double, isAnimate: Boolean) {
        val builder = CameraPosition.Builder()
                .target(LatLng(latitude, longitude))
                .zoom(16f)
        mAddressTv!!.text = FunUtils().getAddressForLocation(mContext!!,latitude, longitude)
        if (isAnimate) mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
        else mGoogleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
    }

    /**
     * A cancelled search falls through both branches and leaves the location unchanged. The data!!
     * calls throw if an OK or error result arrives without an intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == mPlaceAutoCompleteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(this, data!!)
                Log.e("Place: ", place.name.toString())
                // The fields are set here, not left to the camera listeners, so the picked place
                // is what gets saved.
                mLatitude = place.latLng.latitude
                mLongitude = place.latLng.longitude
                moveCamera(mLatitude,mLongitude,false)
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                val status = PlaceAutocomplete.getStatus(this, data!!)
                Log.e("error", status.statusMessage)
            }
        }
    }
    }
