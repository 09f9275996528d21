/*
 * Lets the user choose a pickup and a drop point by typing into two fields backed by a place
 * autocomplete search, by picking a saved place, or by panning a map whose center is
 * reverse-geocoded. Typed text goes through startAddressSearch to PlaceSearchViewModel, whose
 * results fill a list inside a bottom sheet; picking a row asks the view model for coordinates,
 * and that observer stores them and calls validateAddressFill. Collapsing the sheet shows the map,
 * and when panning stops onCameraIdle stores the camera target and starts
 * FetchAddressIntentService, whose answer reaches focusOnText through AddressResultReceiver.
 * Whichever field has focus decides whether each result updates the pickup or the drop side, and
 * the flags isPlaceListClicked and isHomeOrOfficeClicked keep programmatic setText calls from
 * starting a new search. Once both sides have text and usable coordinates, validateAddressFill
 * opens ItemInfoActivity with them and finishes.
 */
package com.ellavel.user.booking.selectaddress.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.booking.favourites.FavouritesListPage
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity
import com.ellavel.user.booking.selectaddress.adapter.AddressSearchAdapter
import com.ellavel.user.booking.selectaddress.backgroundservices.FetchAddressIntentService
import com.ellavel.user.booking.selectaddress.model.AddressModal
import com.ellavel.user.booking.selectaddress.utils.ConstantsFetchAddress
import com.ellavel.user.booking.selectaddress.viewmodel.PlaceSearchViewModel
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.session.SessionManager

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_select_addresses.*

import mumayank.com.airlocationlibrary.AirLocation
import mumayank.com.airlocationlibrary.NetworkUtil

class SelectAddressActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {
    private var mSessionManager: SessionManager? = null
    private var mContext: Activity? = null
    /**
     * Pickup coordinates sent onward; 0.0 in either one is treated as unset by
     * animateSourceLocation, validateAddressFill and clearSourceLocation.
     */
    private var mPickUpLatitude: Double = 0.0
    private var mPickUpLongitude: Double = 0.0
    /**
     * Drop coordinates, kept in step with mDestinationLatLng by every method that writes them; 0.0
     * means unset.
     */
    private var mDropLatitude: Double = 0.0
    private var mDropLongitude: Double = 0.0
    private var mGoogleMap: GoogleMap? = null
    private var mMapFragment: SupportMapFragment? = null
    private var mDestinationLatLng: LatLng?= null
    private var mSourceLatLng: LatLng? = null
    /**
     * Fallback point for animateDestinationLocation. getIntentValues may set it to the pickup, but
     * initialization runs afterwards in onCreate and sets it to 0,0.
     */
    private var defaultLatLng: LatLng? = null
    /**
     * Request code for FavouritesListPage, started by savedPlace and matched in onActivityResult.
     */
    private val SAVEDPLACE = 105
    /**
     * When true, the next camera idle is ignored instead of reverse-geocoding the map center. It
     * starts true and is set again each time the sheet collapses, so the camera move made by
     * animateSourceLocation or animateDestinationLocation does not overwrite the address just
     * shown.
     */
    private var isFirstTimeMapLoading = true
    private var locationManager: LocationManager? = null
    /**
     * Bias point for autocomplete requests, taken once from the intent and not changed when the
     * pickup changes later.
     */
    private var searchPickUpLatitude: Double = 0.0
    private var searchPickUpLongitude: Double = 0.0
    private var bottomSheetBehaviorSelectAddress: BottomSheetBehavior<LinearLayout>? = null
    private var mViewModelPlaceSearch: PlaceSearchViewModel? = null
    private var mDestinationAddress: String? = ""
    private var mDestinationShortAddress: String? = ""
    private var mSourceAddress: String? = ""
    private var mSourceShortAddress: String? = ""
    private var mAddressList: RecyclerView? = null
    private var mAddressAdapter: AddressSearchAdapter? = null
    private var mAddressListArr: MutableList<AddressModal>? = null
    private var gestureDetector: ScaleGestureDetector? = null
    /**
     * Span of the previous pinch step; -1 means no step has been recorded in the current gesture
     * yet.
     */
    private var lastSpan: Float = -1f
    private var fingers: Int = 0
    /**
     * Event time of the last zoom applied; pinch steps closer than 50 ms to it are dropped.
     */
    private var lastZoomTime: Long = 0
    private var mHasCameraMoved: Boolean = false
    /**
     * Set by setAddress so that its setText on a field does not start an autocomplete search;
     * afterTextChanged clears it again.
     */
    private var isHomeOrOfficeClicked: Boolean = false
    private var isGoogleMapKeyValid: Boolean = true
    private val googleErrorMessage = "Not able to get Latitude & Longitude from Google API"
    /**
     * Set before programmatic text changes (a list row click, a camera idle) so afterTextChanged
     * skips the search once and then clears it.
     */
    private var isPlaceListClicked = false
    /**
     * Which field gets focus and prefilled text on start: "pickup", "drop" or anything else, which
     * focuses the drop field with no prefill.
     */
    private var mFocusAddress = ""
    private var airLocation: AirLocation? = null

     /**
      * Used to resolve the map camera position into an address
      * */
    private var addressRequested: Boolean = false
    /**
     * Receives reverse-geocoding results from FetchAddressIntentService; created in initialization
     * with a Handler on the thread running onCreate, so results arrive on the main thread.
     */
    private var resultReceiver: AddressResultReceiver? = null
    /**
     * Last address text from the intent service, handed to focusOnText by displayAddressOutput.
     */
    private var addressOutput: String = ""

    /**
     * Caller tag; the value "item_info_page" makes validateAddressFill finish the existing
     * ItemInfoActivity before opening a new one.
     */
    private var mIntentFromPage: String? = ""

    /**
     * Handles two kinds of return. The saved-place picker hands back an address, coordinates and a
     * title; other requests that return OK only refresh the location views and recenter the map.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SAVEDPLACE) {
            if (resultCode == Activity.RESULT_OK) {
                val address_str: String = "" + data?.extras?.getString("address")
                val latitude: String = "" + data?.extras?.getDouble("latitude")
                val longitude: String = "" + data?.extras?.getDouble("longitude")
                val title: String = "" + data?.extras?.getString("title")
                setAddress(address_str, latitude, longitude,title)
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Same check as in onCreate: with GPS and network location both off, the
                // full-screen prompt is shown and the recenter icon is hidden.
                if(!checkLocation()){
                    no_location_bg_view.visibility = View.VISIBLE
                    current_location_iv.visibility = View.GONE
                }else{
                    no_location_bg_view.visibility = View.GONE
                    current_location_iv.visibility = View.VISIBLE
                }
                // Recentres on the stored pickup, or on the device location when location is on
                // and the pickup is unset.
                animateSourceLocation()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: intent values must be read before initialization prefills the fields; the
        // bottom sheet behavior must exist before initialization reads its state; the map is
        // requested before listeners that move its camera can fire.
        setContentView(R.layout.activity_select_addresses)
        mContext = this@SelectAddressActivity
        getIntentValues()
        initBottomSheetSelectAddress()
        initialization()
        initializeMap()
        initializeOnClickListner()
        initViewModel()
        if(!checkLocation()){
            no_location_bg_view.visibility = View.VISIBLE
            current_location_iv.visibility = View.GONE
        }else{
            no_location_bg_view.visibility = View.GONE
            current_location_iv.visibility = View.VISIBLE
        }
        // On a tap while the sheet is collapsed, the sheet is expanded so the list is visible. The
        // event is then passed to the field's own onTouchEvent so normal cursor and focus handling
        // still happen.
        edit_text_source_address.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        hideAllViews()
                    }
                }

                return v?.onTouchEvent(event) ?: true
            }
        })

        edit_text_destination_address.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        hideAllViews()
                    }
                }

                return v?.onTouchEvent(event) ?: true
            }
        })

        // Scrolling the result list hides the soft keyboard; the event is still passed to the list
        // so it scrolls.
        mAddressList?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(mContext!!, v!!)
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

    }

    /**
     * Copies the caller's extras into fields. Missing coordinates default to 0.0, which later code
     * treats as unset. Any exception ends the reads early and leaves the remaining fields at their
     * initial values.
     */
    private fun getIntentValues() {
        try {
            mIntentFromPage = intent.getStringExtra("intent_from_page")
            mSourceAddress = intent.getStringExtra("sourceAddress")
            mSourceAddress = intent.getStringExtra("sourceAddress")
            mSourceShortAddress = intent.getStringExtra("sourceShortAddress")

            if (intent.hasExtra("destinationAddress")) {
                mDestinationAddress = intent.getStringExtra("destinationAddress")
                mDestinationShortAddress = intent.getStringExtra("destinationShortAddress")
            } else {
                mDestinationAddress = ""
                mDestinationShortAddress = ""
            }

            mPickUpLatitude = intent.getDoubleExtra("sourceLatitude", 0.0)
            mPickUpLongitude = intent.getDoubleExtra("sourceLongitude", 0.0)
            mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)
            // The autocomplete bias point is fixed here from the pickup passed in.
            searchPickUpLatitude = mPickUpLatitude
            searchPickUpLongitude = mPickUpLongitude
            mDropLatitude = intent.getDoubleExtra("destinationLatitude", 0.0)
            mDropLongitude = intent.getDoubleExtra("destinationLongitude", 0.0)
            mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)
            // "edit_address" chooses which field initialization focuses and prefills.
            if (intent.hasExtra("edit_address")) {
                mFocusAddress = intent.getStringExtra("edit_address")!!
            } else {
                mFocusAddress = ""
            }
            mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)

            // A source text longer than two characters counts as a prefilled pickup: the clear
            // icon is shown and the pickup becomes the fallback point.
            if(mSourceAddress.toString().length>2){
                iv_source_clear.visibility = View.VISIBLE
                defaultLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Builds the receiver, the list with only its two fixed rows, and the initial focus and text.
     */
    private fun initialization() {
        mSessionManager = SessionManager(mContext!!)
        val mHandler = Handler()
        // A Handler made here binds to the thread running onCreate, so onReceiveResult runs on the
        // main thread where views can be touched.
        resultReceiver = AddressResultReceiver(mHandler)
        mAddressList = findViewById(R.id.list_address)
        mAddressListArr = ArrayList()
        defaultLatLng = LatLng(0.0,0.0)
        // Empty list plus addDefaultItems gives just the saved-places and set-location rows before
        // any search.
        setAdapter(mAddressListArr,true)

        if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            expandBottomSheet()
        }

        // selectAll, setText("") then append leaves the cursor at the end of the prefilled short
        // address.
        if (mFocusAddress == "pickup") {
            edit_text_source_address.requestFocus()
            edit_text_source_address.selectAll()
            edit_text_source_address.setText("")
            edit_text_source_address.append(mSourceShortAddress)
            iv_source_clear.visibility = View.VISIBLE
            if (mDestinationShortAddress != "") {
                edit_text_destination_address.setText("")
                edit_text_destination_address.append(mDestinationShortAddress)
                iv_destination_clear.visibility = View.VISIBLE
            }
        } else if (mFocusAddress == "drop") {
            edit_text_destination_address.requestFocus()
            edit_text_destination_address.selectAll()
            edit_text_destination_address.setText("")
            edit_text_destination_address.append(mDestinationShortAddress)
            iv_destination_clear.visibility = View.VISIBLE
            if (mSourceShortAddress != "") {
                edit_text_source_address.setText("")
                edit_text_source_address.append(mSourceShortAddress)
                iv_source_clear.visibility = View.VISIBLE
            }
        } else {
            edit_text_destination_address.requestFocus()
        }

        // Listeners are attached only after the prefill above, so the prefilled text does not
        // start an autocomplete search.
        textWatchers()
    }

    private fun initializeMap() {
        // getMapAsync calls onMapReady once the map is ready; mGoogleMap stays null until then,
        // and the camera code elsewhere dereferences it with !!.
        mMapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mMapFragment!!.getMapAsync(this)
    }

    private fun initializeOnClickListner() {
        no_location_bg_view.setOnClickListener(this)
        iv_source_clear.setOnClickListener(this)
        iv_destination_clear.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        current_location_iv.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    /**
     * Wires the two view model streams: search suggestions for the list, and coordinates for a
     * picked suggestion.
     */
    private fun initViewModel() {
        mViewModelPlaceSearch = ViewModelProviders.of(this).get(PlaceSearchViewModel::class.java)

        mViewModelPlaceSearch?.searchResult()?.observe(this,
            androidx.lifecycle.Observer {
                // The old list is cleared and replaced by the new result; setAdapter then appends
                // the two fixed rows to the new list.
                mAddressListArr!!.clear()
                mAddressListArr = it as MutableList<AddressModal>?
                setAdapter(mAddressListArr,false)
            })

        mViewModelPlaceSearch?.latLngAddressResult()?.observe(this,
            androidx.lifecycle.Observer {
                // Result of getLatLng for a clicked row. Coordinates arrive as strings; null or
                // "0" in either one counts as a failed lookup, so the list is reset to the fixed
                // rows and a toast is shown.
                hideProgressBar()
                val resultLatitude: String? = it?.latitude
                val resultLongitude: String? = it?.longitude
                if (resultLatitude != null
                    && resultLongitude != null
                    && resultLatitude != "0"
                    && resultLongitude != "0"
                ) {
                    // The focused field decides the side: source focus updates the pickup, any
                    // other state the drop.
                    if (edit_text_source_address.hasFocus()) {
                        mPickUpLatitude = resultLatitude.toDouble()
                        mPickUpLongitude = resultLongitude.toDouble()
                        mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)
                    } else {
                        mDropLatitude = resultLatitude.toDouble()
                        mDropLongitude = resultLongitude.toDouble()
                        mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)
                    }

                    // With both fields filled this may open ItemInfoActivity and finish this
                    // screen.
                    validateAddressFill()
                } else {
                    Toast.makeText(mContext, googleErrorMessage, Toast.LENGTH_SHORT).show()
                    setAdapter(ArrayList(),false)
                }
            })
    }

    /**
     * Hides the built-in my-location button because current_location_iv replaces it, hooks pinch
     * and camera listeners, and moves to the device location when GPS is on.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mGoogleMap = googleMap
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
        pinchGesture()
        cameraChangeListener()
        // Hidden until the first camera move, which onCameraMove uses to show it again.
        current_location_iv.visibility = View.GONE
        getcurrentlocation()
    }

    override fun onClick(v: View?) {
        when {
            // The no-location prompt asks AirLocation for a fix (its two true flags are passed as
            // they stand) and moves the camera to it at zoom 15. A failure leaves the camera where
            // it is.
            v?.id == no_location_bg_view.id -> {
                airLocation = AirLocation(this, true, true, object : AirLocation.Callbacks {
                    override fun onSuccess(location: Location) {
                        val cameraPosition = CameraPosition.Builder()
                            .target(LatLng(location.latitude, location.longitude))
                            .zoom(15f).build()
                        mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }

                    override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                    }
                })
            }
            v?.id == iv_source_clear.id -> clearSourceLocation()

            v?.id == iv_destination_clear.id -> clearDestinationLocation()

            v?.id == iv_back.id -> onBackPressed()

            // Same as the prompt above, but the recenter icon is hidden first; the resulting
            // camera move shows it again.
            v?.id == current_location_iv.id -> {
                current_location_iv.visibility = View.GONE
                airLocation = AirLocation(this, true, true, object : AirLocation.Callbacks {
                    override fun onSuccess(location: Location) {
                        val cameraPosition = CameraPosition.Builder()
                            .target(LatLng(location.latitude, location.longitude))
                            .zoom(15f).build()
                        mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }

                    override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                    }
                })
            }

            // setActivityResult fills the activity result and returns true only when both fields
            // hold real addresses; validateAddressFill then opens ItemInfoActivity and finishes.
            v?.id == btn_done.id -> {
                if(setActivityResult())
                    validateAddressFill()
            }
        }
    }

    fun checkLocation(): Boolean {
        return isLocationEnabled()
    }

    /**
     * True when either the GPS or the network provider is enabled, false only when both are off.
     * The manager is also stored in the field.
     */
    private fun isLocationEnabled(): Boolean {
        locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            && !locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            return false
        }
        return true
    }

    /**
     * Checks only the GPS provider, so with just network location on, nothing moves. On success
     * the camera jumps to the fix at zoom 15 without animation.
     */
    private fun getcurrentlocation() {
        var locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            airLocation = AirLocation(this, true, true, object : AirLocation.Callbacks {
                override fun onSuccess(location: Location) {
                    val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(location.latitude, location.longitude))
                        .zoom(15f).build()
                    mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }

                override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                }
            })
        }
    }

    /**
     * Turns pinch span changes into map zoom steps. Each step compares the current span with the
     * one stored at the last applied step, at most once every 50 ms, and animates the zoom over 50
     * ms.
     */
    private fun pinchGesture() {

        gestureDetector = ScaleGestureDetector(mContext, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                lastSpan = -1f
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The first step of a gesture only records the span, so no zoom is applied from an
                // unknown starting point.
                if (lastSpan == -1f) {
                    lastSpan = detector.currentSpan
                } else if (detector.eventTime - lastZoomTime >= 50) {
                    lastZoomTime = detector.eventTime

                    mGoogleMap?.animateCamera(
                        CameraUpdateFactory.zoomBy(
                            getZoomValue(
                                detector.currentSpan,
                                lastSpan
                            )
                        ), 50, null
                    )

                    lastSpan = detector.currentSpan
                }
                // Returning false tells the detector the step was not consumed; the zoom is
                // computed from lastSpan here, not from the detector's own previous span.
                return false
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                lastSpan = -1f
            }
        })
    }

    /**
     * A camera move shows the recenter icon. When the camera settles, its center is
     * reverse-geocoded into the focused side, unless the sheet is expanded or the idle is the one
     * skipped after a collapse.
     */
    private fun cameraChangeListener() {
        mGoogleMap?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
            override fun onCameraMove() {
                mHasCameraMoved = true
                current_location_iv.visibility = View.VISIBLE
            }
        })

        mGoogleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                if (mHasCameraMoved) {
                    mHasCameraMoved = false
                }
                if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    return
                }
                if (isFirstTimeMapLoading) {
                    isFirstTimeMapLoading = false
                    return
                }
                // The coming setText from focusOnText must not start an autocomplete search, so
                // the click flag is set first.
                isPlaceListClicked = true
                if (edit_text_source_address.hasFocus()) {
                    // The provider name passed to Location is only a label; the object just
                    // carries the camera target to the intent service.
                    val location = Location("passme")
                    location.latitude = mGoogleMap!!.cameraPosition.target.latitude
                    location.longitude = mGoogleMap!!.cameraPosition.target.longitude

                    // Asynchronous: the address arrives later through AddressResultReceiver and
                    // focusOnText. The checks below still see the previous address text.
                    startIntentService(location)

                    // A text containing "Unnamed", or the other marker checked here, is replaced
                    // by "Pin Location", which setActivityResult refuses as an address. The source
                    // side checks the marker with a trailing space, the drop side without.
                    if (!mSourceAddress!!.contains("Unnamed")){

                        if (mSourceAddress!!.contains("unmanned ")){

                            mSourceAddress = "Pin Location"
                            mSourceShortAddress = "Pin Location"

                        }
                    }else{

                        mSourceAddress = "Pin Location"
                        mSourceShortAddress = "Pin Location"
                    }


                    // The pickup coordinates take the camera target at once, before the address
                    // text arrives.
                    mPickUpLatitude = mGoogleMap!!.cameraPosition.target.latitude
                    mPickUpLongitude = mGoogleMap!!.cameraPosition.target.longitude
                    mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)


                }
                else {
                    val location = Location("passme")
                    location.latitude = mGoogleMap!!.cameraPosition.target.latitude
                    location.longitude = mGoogleMap!!.cameraPosition.target.longitude
                    startIntentService(location)

                    if (!mDestinationAddress!!.contains("Unnamed")){

                        if (mDestinationAddress!!.contains("unmanned")){
                            mDestinationAddress = "Pin Location"
                            mDestinationShortAddress = "Pin Location"

                        }
                    }else{

                        mDestinationAddress = "Pin Location"
                        mDestinationShortAddress = "Pin Location"
                    }
                    // Same as the pickup branch, applied to the drop side.
                    mDropLatitude = mGoogleMap!!.cameraPosition.target.latitude
                    mDropLongitude = mGoogleMap!!.cameraPosition.target.longitude
                    mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)

                }
            }
        })
    }

    private fun animateSourceLocation() {


        // With location services off, the stored pickup point is shown, and the source's address
        // if it has focus, else the drop's, is resolved on the spot from its own point. With them
        // on, the map only moves, either to the pickup point or to the device location. A 0.0 in
        // either coordinate counts as unset.
        if (!checkLocation()) {

            if (!(mPickUpLatitude == 0.0 || mPickUpLongitude == 0.0)) {

                val cameraPosition = CameraPosition.Builder()
                    .target(LatLng(mPickUpLatitude, mPickUpLongitude))
                    .zoom(15f).build()


                mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                // getAddressForLocation already writes the fields for "source"; its return value
                // is assigned again here, so an empty result ("" when no address is found) clears
                // both and empties the field.
                if (edit_text_source_address.hasFocus()) {
                    mSourceAddress = getAddressForLocation(
                        mContext!!,
                        mPickUpLatitude,
                        mPickUpLongitude,
                        "source"
                    )
                    mSourceShortAddress = splitAddress(mSourceAddress!!)

                    if (!mSourceAddress!!.contains("Unnamed")){

                        if (mSourceAddress!!.contains("unmanned ")){

                            mSourceAddress = "Pin Location"
                            mSourceShortAddress = "Pin Location"

                        }
                    }else{

                        mSourceAddress = "Pin Location"
                        mSourceShortAddress = "Pin Location"
                    }

                    edit_text_source_address.setText(mSourceShortAddress)

                } else {
                    // The drop side is resolved from mDestinationLatLng, not from the pickup the
                    // camera just moved to; with no drop set, that is 0,0, whose lookup may give
                    // nothing and leave the field empty.
                    mDestinationAddress = getAddressForLocation(
                        mContext!!,
                        mDestinationLatLng?.latitude,
                        mDestinationLatLng?.longitude,
                        "destination"
                    )
                    mDestinationShortAddress = splitAddress(mDestinationAddress!!)

                    if (!mDestinationAddress!!.contains("Unnamed")){

                        if (mDestinationAddress!!.contains("unmanned")){
                            mDestinationAddress = "Pin Location"
                            mDestinationShortAddress = "Pin Location"

                        }
                    }else{

                        mDestinationAddress = "Pin Location"
                        mDestinationShortAddress = "Pin Location"
                    }

                    edit_text_destination_address.setText(mDestinationShortAddress)
                    // mDestinationLatLng must not be null here; the coordinates are copied back so
                    // the double fields and the LatLng stay equal.
                    mDropLatitude = mDestinationLatLng?.latitude!!
                    mDropLongitude = mDestinationLatLng?.longitude!!
                    mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)
                }
            }
        } else {

            // With location services on, no geocoding happens here; the address is left to the
            // camera idle listener and the intent service.
            if (!(mPickUpLatitude == 0.0 || mPickUpLongitude == 0.0)) {
                val cameraPosition = CameraPosition.Builder()
                    .target(LatLng(mPickUpLatitude, mPickUpLongitude))
                    .zoom(15f).build()
                mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            } else {
                getcurrentlocation()
            }

        }
    }

    /**
     * Moves to the drop point and fills the drop field synchronously through the Geocoder. A null
     * drop or a 0.0 latitude falls back to defaultLatLng, which is 0,0 after onCreate, so the
     * final check fails and the map goes to the device location instead.
     */
    private fun animateDestinationLocation() {
        if (mDestinationLatLng != null) {
            if(mDestinationLatLng?.latitude==0.0){
                mDestinationLatLng =defaultLatLng
            }
        }else
        {
            mDestinationLatLng =defaultLatLng
        }
        // Both coordinates must be nonzero; a point on the equator or the prime meridian counts as
        // unset.
        if (mDestinationLatLng?.latitude != 0.0 && mDestinationLatLng?.longitude != 0.0) {

            val cameraPosition = CameraPosition.Builder()
                .target(LatLng(mDestinationLatLng?.latitude!!, mDestinationLatLng?.longitude!!))
                .zoom(15f).build()
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            mDestinationAddress =
                getAddressForLocation(mContext!!, mDestinationLatLng?.latitude, mDestinationLatLng?.longitude, "destination")
            mDestinationShortAddress = splitAddress(mDestinationAddress!!)

            if (!mDestinationAddress!!.contains("Unnamed")){

                if (mDestinationAddress!!.contains("unmanned")){
                    mDestinationAddress = "Pin Location"
                    mDestinationShortAddress = "Pin Location"

                }
            }else{

                mDestinationAddress = "Pin Location"
                mDestinationShortAddress = "Pin Location"
            }

            edit_text_destination_address.setText(mDestinationShortAddress)
            mDropLatitude = mDestinationLatLng?.latitude!!
            mDropLongitude = mDestinationLatLng?.longitude!!
            mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)

        } else {
            getcurrentlocation()
        }
    }


    /**
     * Reverse-geocodes one point with the platform Geocoder on the calling thread, which is the
     * main thread for each caller here. On success it also stores the full and short text in the
     * side named by focus_address ("source" or anything else) and returns the full line; on no
     * result or any exception it returns "" and leaves the fields untouched.
     */
    private fun getAddressForLocation(
        context: Activity,
        latitude: Double?,
        longitude: Double?,
        focus_address: String
    ): String {
        var addressLine = ""
        val geocoder = Geocoder(context, Locale.getDefault())
        var addresses: List<Address>? = null
        try {
            // Asks for at most one match; only its first address line is used.
            addresses = geocoder.getFromLocation(latitude!!, longitude!!, 1)
            if (addresses != null && !addresses.isEmpty()) {
                Log.e("address",addresses[0].getAddressLine(0))
                addressLine = addresses[0].getAddressLine(0)
            } else {
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        try {
            if (focus_address == "source") {
                mSourceAddress = addressLine
                mSourceShortAddress = splitAddress(addressLine)
            } else {
                mDestinationAddress = addressLine
                mDestinationShortAddress = splitAddress(addressLine)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return addressLine
        }

        return addressLine
    }

    /**
     * Converts a pinch span ratio into zoom levels with log base 1.55. Example: a span going from
     * 200 to 400 px gives ln 2 / ln 1.55 ≈ 0.693 / 0.438 ≈ 1.58 levels in; 400 to 200 gives about
     * −1.58; equal spans give 0.
     */
    private fun getZoomValue(currentSpan: Float, lastSpan: Float): Float {
        return (Math.log((currentSpan / lastSpan).toDouble()) / Math.log(1.55)).toFloat()
    }

    /** Responsible for converting geo coordinates into address
     * */
    private fun startIntentService(mLocation: Location) {
        // The receiver and the location travel as extras; the service reports back through the
        // receiver rather than a return value.
        val intent = Intent(this, FetchAddressIntentService::class.java)
        intent.putExtra(ConstantsFetchAddress.RECEIVER, resultReceiver)
        intent.putExtra(ConstantsFetchAddress.LOCATION_DATA_EXTRA, mLocation)
        startService(intent)
    }

    /**
     * Focus on either field hides the keyboard and expands a collapsed sheet; text changes toggle
     * the clear icon and start a search unless a flag marks the change as programmatic.
     */
    private fun textWatchers() {
        edit_text_source_address.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    hideKeyboard(mContext!!, v)
                    if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        expandBottomSheet()
                    }
                }
            }

        edit_text_destination_address.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    hideKeyboard(mContext!!, v)
                    if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        expandBottomSheet()
                    }
                }
            }

        edit_text_source_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    iv_source_clear.visibility = View.INVISIBLE
                } else {
                    iv_source_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

                // An emptied field resets the list to its two fixed rows.
                if (edit_text_source_address.text.toString().isEmpty()) {
                    setAdapter(ArrayList(),false)
                }

                // Each non-empty change consumes both flags, so a programmatic change suppresses
                // only its own search. An empty change keeps them set.
                if (edit_text_source_address.text!!.isNotEmpty()) {
                    if (!isPlaceListClicked) {
                        if (!isHomeOrOfficeClicked) {
                            startAddressSearch(edit_text_source_address.text.toString())
                        }
                    }
                    isPlaceListClicked = false
                    isHomeOrOfficeClicked = false
                }
            }
        })

        edit_text_destination_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.isEmpty()) {
                    iv_destination_clear.visibility = View.INVISIBLE
                } else {
                    iv_destination_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

                if (edit_text_destination_address.text.toString().isEmpty()) {
                    setAdapter(ArrayList(),false)
                }

                if (edit_text_destination_address.text!!.isNotEmpty()) {
                    if (!isPlaceListClicked) {
                        if (!isHomeOrOfficeClicked) {
                            startAddressSearch(edit_text_destination_address.text.toString())
                        }
                    }
                    isPlaceListClicked = false
                    isHomeOrOfficeClicked = false
                }
            }
        })
    }

    /**
     * Builds the autocomplete request for the text. Input is lowercased and URL-encoded, and
     * URLEncoder's "+" for a space becomes %20, so "Main St" goes out as "main%20st". A location
     * bias is added only when both bias coordinates are nonzero, and results are restricted by a
     * country component.
     */
    private fun startAddressSearch(address: String) {
        // Encode the whole input so it stays a single query parameter
        val addressTextWithoutSpace = URLEncoder.encode(address.toLowerCase(), "UTF-8").replace("+", "%20")
        val restApi: String

        restApi = if (searchPickUpLatitude != 0.0 && searchPickUpLongitude != 0.0) {
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" +
                    mSessionManager?.getPlaceSearchKey() +
                    "&input=" + addressTextWithoutSpace +
                    "&location=" + searchPickUpLatitude + "," +
                    searchPickUpLongitude +
                    "&components=country:us"
        } else {
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" +
                    mSessionManager?.getPlaceSearchKey() +
                    "&input=" + addressTextWithoutSpace +
                    "&components=country:us"
        }
        // When the key flag is false no request is sent and the list keeps what it shows.
        if (!isGoogleMapKeyValid) {
            return
        }
        mViewModelPlaceSearch?.fetchGoogleSearchResponse(restApi)
    }

    /**
     * Succeeds only when both fields have non-blank text and neither short address is "Pin
     * Location"; the result carries the full addresses and both coordinate pairs. Otherwise it
     * moves focus to the field needing input, expands a collapsed sheet, shows a toast and returns
     * false.
     */
    private fun setActivityResult():Boolean {
        if (edit_text_source_address.text!!.trim().isNotEmpty() && edit_text_destination_address.text!!.trim().isNotEmpty()) {
            if (mSourceShortAddress != "Pin Location" && mDestinationShortAddress != "Pin Location"){
                var intent = Intent()
                intent.putExtra("sourceAddress", mSourceAddress)
                intent.putExtra("destinationAddress", mDestinationAddress)
                intent.putExtra("sourceLatitude", mPickUpLatitude)
                intent.putExtra("sourceLongitude", mPickUpLongitude)
                intent.putExtra("destinationLatitude", mDropLatitude)
                intent.putExtra("destinationLongitude", mDropLongitude)
                setResult(Activity.RESULT_OK, intent)
                return true
            }
        }

        // If both fields have text but one is still "Pin Location", focus stays where it is and
        // only the toast is shown.
        val hasSourceText = (edit_text_source_address.text != null
                && !(edit_text_source_address.text!!.length == 0))
        if (hasSourceText) {
            val isDestinationEmpty = (edit_text_destination_address.text == null
                    || (edit_text_destination_address.text!!.length == 0))
            if (isDestinationEmpty) {
                edit_text_destination_address.requestFocus()
                AppUtils.showKeyboard(mContext!!,edit_text_destination_address)
            }

        } else {
            edit_text_source_address.requestFocus()
        }
        if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            expandBottomSheet()
        }
        Toast.makeText(mContext, getString(R.string.cannot_find_address), Toast.LENGTH_SHORT)
            .show()
        return false
    }

    /**
     * Moves on to ItemInfoActivity once both fields have text. The zero test is on text: a
     * latitude whose string starts with "0.0", such as 0.0 or 0.05, blocks it with a toast. Only
     * the latitude part is tested, since each string starts with it.
     */
    private fun validateAddressFill() {
        if (edit_text_source_address.text!!.trim().isNotEmpty() && edit_text_destination_address.text!!.trim().isNotEmpty() ) {
            val sourceLatLong: String =
                mPickUpLatitude.toString() + "," + mPickUpLongitude.toString()
            val destinationLatLong: String =
                mDropLatitude.toString() + "," + mDropLongitude.toString()
            if (sourceLatLong.startsWith("0.0") || destinationLatLong.startsWith("0.0")) {
                Toast.makeText(
                    mContext,
                    getString(R.string.novalid),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Both branches send the same extras; the item_info_page branch first finishes the
                // running ItemInfoActivity through its static reference so only the new one
                // remains.
                if (mIntentFromPage == "item_info_page") {
                    ItemInfoActivity.itemInfoActivity?.finish()
                    val editIntent = Intent(mContext!!, ItemInfoActivity::class.java)
                    editIntent.putExtra("intent_from_page", "select_address")
                    editIntent.putExtra("pickaddress", mSourceAddress)
                    editIntent.putExtra("dropaddress", mDestinationAddress)
                    editIntent.putExtra("pickshortaddress", mSourceShortAddress)
                    editIntent.putExtra("dropshortaddress", mDestinationShortAddress)
                    // Coordinates are sent as strings from the LatLng fields; a null LatLng would
                    // send the text "null".
                    editIntent.putExtra("source_lat","${mSourceLatLng?.latitude}")
                    editIntent.putExtra("source_lng","${mSourceLatLng?.longitude}")
                    editIntent.putExtra("destination_lat","${mDestinationLatLng?.latitude}")
                    editIntent.putExtra("destination_lng","${mDestinationLatLng?.longitude}")

                    startActivity(editIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    finish()
                } else {
                    val editIntent = Intent(mContext!!, ItemInfoActivity::class.java)
                    editIntent.putExtra("intent_from_page", "select_address")
                    editIntent.putExtra("pickaddress", mSourceAddress)
                    editIntent.putExtra("dropaddress", mDestinationAddress)
                    editIntent.putExtra("pickshortaddress", mSourceShortAddress)
                    editIntent.putExtra("dropshortaddress", mDestinationShortAddress)
                    editIntent.putExtra("source_lat","${mSourceLatLng?.latitude}")
                    editIntent.putExtra("source_lng","${mSourceLatLng?.longitude}")
                    editIntent.putExtra("destination_lat","${mDestinationLatLng?.latitude}")
                    editIntent.putExtra("destination_lng","${mDestinationLatLng?.longitude}")


                    startActivity(editIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    finish()
                }
            }
        } else {
           // With one field still empty, focus moves from the filled field to the other one and
           // the list goes back to its fixed rows.
           if(edit_text_source_address.hasFocus()){
                if (edit_text_source_address.text!!.isNotEmpty()){
                    edit_text_destination_address.requestFocus()
                    AppUtils.showKeyboard(mContext!!,edit_text_destination_address)
                }
            }
            if(edit_text_destination_address.hasFocus()){
                if (edit_text_destination_address.text!!.isNotEmpty()){
                    edit_text_source_address.requestFocus()
                }
            }
            setAdapter(ArrayList(),false)
        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call. The two fixed rows are appended to
     * the given list itself, so the caller's list also grows by two.
     */
    @SuppressLint("WrongConstant")
    private fun setAdapter(addressList: MutableList<AddressModal>?, isFirstTime: Boolean) {
        if (addressList == null) {
            return
        }
        hideProgressBar()
        Log.d("tag", "firstTime: " + isFirstTime)
        addDefaultItems(addressList)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mAddressList!!.layoutManager = linearLayoutManager
        mAddressAdapter = AddressSearchAdapter(this, addressList, object : CustomOnClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                // Set before any setText below so afterTextChanged does not start a search for the
                // picked text.
                isPlaceListClicked = true
                if (NetworkUtil.isNetworkAvailable(mContext!!)) {

                    // For a real place the progress bar stays up until the latLngAddressResult
                    // observer hides it.
                    showProgressBar()
                    AppUtils.hideKeyboard(mContext!!, view)
                    // The fixed rows "100" and "102" are no places to look up.
                    if (addressList[position].placeId != "100" && addressList[position].placeId != "102")
                        mViewModelPlaceSearch?.getLatLng(addressList[position], mSessionManager?.getPlaceSearchKey())
                    val title = addressList[position].title
                    val placeId = addressList[position].placeId
                    // The set-location row collapses the sheet, which shows the map and lets a
                    // camera pan choose the point.
                    if (title != null && placeId == "100") {
                        hideProgressBar()
                        if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_EXPANDED) {
                            dismissBottomSheet()
                        }
                        return
                    } else if (title != null && placeId == "102") {
                        hideProgressBar()
                        savedPlace(SAVEDPLACE)
                        return
                    } else if (edit_text_destination_address.hasFocus()) {
                        try {
                            val title: String? = addressList[position].title
                            val latitude: String? = addressList[position].latitude
                            val longitude: String? = addressList[position].longitude
                            mDestinationShortAddress = splitAddress(title!!)
                            mDestinationAddress = title
                            edit_text_destination_address.setText(mDestinationShortAddress)
                        } catch (e: Exception) {
                            Log.e(TAG, "onItemClick: ", e)
                        }

                    } else if (edit_text_source_address.hasFocus()) {
                        val title: String? = addressList[position].title
                        val latitude: String? = addressList[position].latitude
                        val longitude: String? = addressList[position].longitude
                        mSourceShortAddress = splitAddress(title!!)
                        mSourceAddress = title
                        edit_text_source_address.setText(mSourceShortAddress)
                        // After a pickup is chosen the keyboard is opened for the drop field.
                        AppUtils.showKeyboard(mContext!!,edit_text_destination_address)
                    }
                } else {
                    Toast.makeText(
                        mContext,
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })

        mAddressList!!.adapter = mAddressAdapter
    }

    /**
     * Adds the saved-places row (id "102") and then the set-location row (id "100") at the end of
     * the list.
     */
    private fun addDefaultItems(addressList: MutableList<AddressModal>?) {
        if (addressList == null) {
            return
        }

        addressList.add(AddressModal(getString(R.string.save_places), "", "", "", "102"))
        addressList.add(AddressModal(getString(R.string.set_location), "", "", "", "100"))
    }

    private fun hideProgressBar() {
        progress_bar.visibility = View.GONE
    }
    private fun showProgressBar() {
        progress_bar.visibility = View.VISIBLE
    }

    /**
     * Expands the sheet only when it is collapsed; an expanded sheet is left as is.
     */
    private fun hideAllViews() {
        if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            expandBottomSheet()
        }
    }


    /**
     * Zeroes the drop side so other methods treat it as unset; the setText also fires the watcher,
     * which resets the list to its fixed rows.
     */
    private fun clearDestinationLocation() {
        edit_text_destination_address.setText("")
        mDestinationAddress = ""
        mDestinationShortAddress = ""
        mDropLatitude = 0.0
        mDropLongitude = 0.0
        mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)

    }

    private fun clearSourceLocation() {
        edit_text_source_address.setText("")
        mSourceAddress = ""
        mSourceShortAddress = ""
        mPickUpLatitude = 0.0
        mPickUpLongitude = 0.0
        mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)
    }

    /**
     * Both expand and dismiss toggle the sheet, so callers check its state first to get the
     * intended direction.
     */
    private fun expandBottomSheet() {
        bottomSheetBehaviorSelectAddress()
    }

    private fun dismissBottomSheet() {
        bottomSheetBehaviorSelectAddress()
    }

    private fun displayAddressOutput() {
        focusOnText(addressOutput)
    }

    /**
     * Writes a geocoded line into the focused side, using only the first two comma parts for the
     * field and substituting "Pin Location" for unnamed places the same way onCameraIdle does.
     */
    fun focusOnText(addressOutput: String) {

        if (edit_text_source_address.hasFocus()) {
            mSourceAddress = addressOutput
            mSourceShortAddress = splitAddress(addressOutput)

            if (!mSourceAddress!!.contains("Unnamed")){

                if (mSourceAddress!!.contains("unmanned ")){

                    mSourceAddress = "Pin Location"
                    mSourceShortAddress = "Pin Location"

                }
            }else{

                mSourceAddress = "Pin Location"
                mSourceShortAddress = "Pin Location"
            }


            edit_text_source_address.setText(mSourceShortAddress)
        } else {
            mDestinationAddress = addressOutput
            mDestinationShortAddress = splitAddress(addressOutput)

            if (!mDestinationAddress!!.contains("Unnamed")){

                if (mDestinationAddress!!.contains("unmanned")){
                    mDestinationAddress = "Pin Location"
                    mDestinationShortAddress = "Pin Location"

                }
            }else{

                mDestinationAddress = "Pin Location"
                mDestinationShortAddress = "Pin Location"
            }

            edit_text_destination_address.setText(mDestinationShortAddress)
        }

    }

    /**
     * Starts the saved-places list for a result, passing the pickup text and coordinates.
     */
    private fun savedPlace(requestCode: Int) {
        val mIntent = Intent(mContext, FavouritesListPage::class.java)
        mIntent.putExtra("address", edit_text_source_address.text.toString())
        mIntent.putExtra("latitude", mSourceLatLng?.latitude)
        mIntent.putExtra("longitude", mSourceLatLng?.longitude)
        startActivityForResult(mIntent, requestCode)
    }

    private fun setAddress(address_str: String, latitude: String, longitude: String, title: String) {
        isHomeOrOfficeClicked = true
        if (edit_text_source_address.hasFocus()) {
            mSourceShortAddress = splitAddress(address_str)
            edit_text_source_address.setText(mSourceShortAddress)
            mSourceAddress = address_str
            mPickUpLatitude = latitude.toDouble()
            mPickUpLongitude = longitude.toDouble()
            mSourceLatLng = LatLng(mPickUpLatitude, mPickUpLongitude)
            // After a pickup is chosen, focus and the keyboard move to the drop field before
            // validateAddressFill runs.
            edit_text_destination_address.requestFocus()
            AppUtils.showKeyboard(mContext!!,edit_text_destination_address)
            validateAddressFill()
        } else {
            mDestinationShortAddress = splitAddress(address_str)
            mDestinationAddress = address_str
            edit_text_destination_address.setText(mDestinationShortAddress)
            mDropLatitude = latitude.toDouble()
            mDropLongitude = longitude.toDouble()
            mDestinationLatLng = LatLng(mDropLatitude, mDropLongitude)
            validateAddressFill()
        }
    }

    /**
     * Keeps the first two comma-separated parts, rejoined with ", ". Example: "A,B,C,D" gives "A,
     * B"; text without a comma comes back whole, and "" stays "". Spaces after the original commas
     * are kept, so "A, B" becomes "A,  B".
     */
    private fun splitAddress(address: String): String {
        var finalString = ""
        val addressArray = address.split(",".toRegex()).toTypedArray()
        for (index in addressArray.indices) {
            if (index < 2) {
                if (index == 0) {
                    finalString = addressArray[index]
                } else {
                    finalString += ", " + addressArray[index]
                }
            } else {
                break
            }
        }
        return finalString
    }

    /**
     * The collapse callback is what shows the map. It rearms the first-idle skip, moves the camera
     * to the focused side (the pickup when neither field is focused), hides the keyboard and makes
     * the map layout visible.
     */
    private fun initBottomSheetSelectAddress() {
        bottomSheetBehaviorSelectAddress = BottomSheetBehavior.from(select_address_bottom_sheet_layout)
        bottomSheetBehaviorSelectAddress?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    isFirstTimeMapLoading = true
                    if (edit_text_source_address.hasFocus()) {
                        animateSourceLocation()
                    } else if (edit_text_destination_address.hasFocus()) {
                        animateDestinationLocation()
                    } else {
                        animateSourceLocation()
                    }
                     AppUtils.hideKeyboard(mContext!!,layout_map)
                     layout_map.visibility = View.VISIBLE
                }


            }
        })
    }


    /**
     * Toggles the sheet: expanded becomes collapsed, any other state becomes expanded.
     */
    private fun bottomSheetBehaviorSelectAddress() {
        if (bottomSheetBehaviorSelectAddress?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorSelectAddress?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetBehaviorSelectAddress?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    companion object {
        private var TAG = "SelectAddressActivity"
        /**
         * Hides the soft keyboard using the given view's window token.
         */
        fun hideKeyboard(context: Activity, view: View) {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    private inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // Display the address string sent from the intent service; a failure carries only
            // its error message, and the field keeps its address.
            if (resultCode == ConstantsFetchAddress.SUCCESS_RESULT) {
                addressOutput = resultData.getString(ConstantsFetchAddress.RESULT_DATA_KEY)!!
                displayAddressOutput()
            }

            // Cleared on success and on failure.
            addressRequested = false

        }
    }
}
