/*
 * Runs the booking home screen: a map with the device position, pickup and drop cards, and markers
 * for nearby online drivers. onCreate sets up session, locale, Realm controllers, the map, two
 * bottom-sheet alerts, click handlers and the view model, in that order. When the GPS status from
 * the view model is Enabled, moveToCurrentLocation gets a fix, fills the pickup fields,
 * reverse-geocodes the address and asks ApiHitIntentService for online drivers. The answer comes
 * back over EventBus to ApiResult, registered only between onResume and onPause.
 * onlineDriversApiParser then rebuilds the driver lists, redraws markers and picks the draft-items
 * alert, the tracking page or the single alert, in that priority.
 */
package com.ellavel.user.booking.bookinglanding.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ellavel.realmdb.DoubleEmitRealmController
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.Utils.showToast
import com.ellavel.user.booking.bookinglanding.listner.GpsStatus
import com.ellavel.user.booking.bookinglanding.model.DriversListModel
import com.ellavel.user.booking.bookinglanding.model.OnlineDriversModel
import com.ellavel.user.booking.bookinglanding.viewmodel.BookingLandingViewModel
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.selectaddress.view.SelectAddressActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.customwidgets.CustomTextViewMedium
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.menu.MenuPage
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.XmppService
import com.urbanairship.UAirship
import com.urbanairship.location.LocationListener

import io.realm.Realm

import java.util.Locale

import mumayank.com.airlocationlibrary.AirLocation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements OnMapReadyCallback so initializeMap can pass the activity to getMapAsync, and
 * View.OnClickListener so a single onClick serves all five views registered in
 * initializeOnClickListner.
 */
class BookingLandingActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {

    /**
     * Request code for the location permission request made in onMapReady;
     * onRequestPermissionsResult tells it apart from mReadStoragePermissionCode by value.
     */
    private val mLocationPermissionCode = 999
    var mLanguageSessionManager: LanguageSessionManager? = null
    private var mGoogleMap: GoogleMap? = null

    /**
     * Assigned only in UairshipLocationupdate; reading it before the first successful fix throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: LocationListener

    /**
     * Markers currently drawn on the map; deleteDriverVehicleMarker removes and empties them
     * before each redraw.
     */
    private var driver_markers_array: ArrayList<Marker>? = null
    /**
     * One entry per driver in the latest online-drivers response, cleared at the start of each
     * parse.
     */
    private var online_drivers_array: ArrayList<OnlineDriversModel>? = null
    /**
     * Driver positions, bearings and image URLs from the latest response; setDriverVehicleMarker
     * draws from it, and the image callbacks check against it before adding a marker.
     */
    private var drivers_array: ArrayList<DriversListModel>? = null

    /**
     * Request code used by requestPermission; a denied result under this code opens the settings
     * dialog in onRequestPermissionsResult.
     */
    private val mReadStoragePermissionCode = 1

    /**
     * Two-button alert, expanded by the parser when a saved few-items or household draft exists.
     */
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<*>? = null
    private var mCloseBgViewAlert: View? = null
    private var mTvAlertOkay: TextView? = null
    private var mTvAlertCancel: TextView? = null
    private var mTvAlertTitle: TextView? = null
    private var mTvAlertMessage: TextView? = null

    /**
     * One-button alert, expanded by the parser with the server's track_view_msg; its okay button
     * opens payment methods for on_going_ride.
     */
    private var bottomSheetBehaviorAlertSingle: BottomSheetBehavior<*>? = null
    private var mCloseBgViewAlertSingle: View? = null
    private var mTvAlertSingleOkay: TextView? = null
    private var mTvAlertSingleTitle: TextView? = null
    private var mTvAlertSingleMessage: TextView? = null

    private var SELECT_ADDRESS_RESULT_CODE = 100

    /**
     * The pickup fields are filled from the latest device fix and its geocoded address; they and
     * the drop fields are passed as extras to SelectAddressActivity.
     */
    private var mUserCurrentLocation: Location? = null
    private var mPickUpLocation: Location? = null
    private var mPickUpAddress: String = ""
    private var mPickUpShortAddress: String = ""
    /**
     * Not assigned in this class, so the drop extras carry a null location and empty strings.
     */
    private var mDropLocation: Location? = null
    private var mDropAddress: String = ""
    private var mDropShortAddress: String = ""

    /**
     * Pixel size from the _32sdp dimension, used both as the Glide override and as the scaled
     * marker size so the two match.
     */
    private var driver_icon_size = 0

    /**
     * Ride id from the latest online-drivers response. The parser resets it to "" first, so an
     * empty value means the last response reported no ongoing ride.
     */
    private var on_going_ride = ""
    /**
     * Parsed from on_going_count; the parser opens tracking only when it is 1 or less.
     */
    private var on_going_ride_count = 0

    /**
     * True only for the 2000 ms after a first back press; a second press in that window finishes
     * the activity.
     */
    private var mDoubleBackToExitPressedOnce = false

    private var viewModel: BookingLandingViewModel? = null
    /**
     * Set first thing in onCreate; several methods dereference it with !!, so they must run after
     * that.
     */
    internal var mContext: Context? = null
    private var sessionManager: SessionManager? = null
    /**
     * The most recent AirLocation; activity and permission results are forwarded to it so it can
     * finish its own requests.
     */
    private var airLocation: AirLocation? = null

    //  Realm
    var realmPaymentMethod: Realm? = null
    var realmControllerPaymentMethod: PaymentMethodsRealmController? = null

    /**
     * Each Realm handle below is taken from its controller's getRealm() in initialization.
     */
    var realmHouseHolds: Realm? = null
    var realmControllerHouseHolds: HouseHoldsRealmController? = null

    var realmFewItems: Realm? = null
    var realmControllerFewItems: FewItemsRealmController? = null

    var realmItemInfo: Realm? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null

    var realmDoubleEmitMethod: Realm? = null
    var realmControllerDoubleEmit: DoubleEmitRealmController? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the current AirLocation first; before any location request has been
        // made airLocation is null and the call is skipped.
        airLocation?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == SELECT_ADDRESS_RESULT_CODE) {
                }

            }
        }

    }

    /**
     * Consumes the back key in both branches, so the default back handling never runs. Example:
     * press at 0 s shows the toast, a press at 1.5 s finishes, but a press at 2.5 s only shows the
     * toast again because the flag was reset at 2 s.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDoubleBackToExitPressedOnce) {
                finish()
            } else {
                this.mDoubleBackToExitPressedOnce = true
                val toastMessage = getString(R.string.booking_landing_double_press_to_exit_label)
                this.showToast(toastMessage)

                // Handler() binds to the calling thread's looper, the main thread here, and clears
                // the flag after 2000 ms.
                Handler().postDelayed({ mDoubleBackToExitPressedOnce = false }, 2000)
            }
            return true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * EventBus registration is paired with onPause so ApiResult only receives results while the
     * screen is in the foreground; registering the same subscriber twice makes EventBus throw,
     * which this pairing avoids.
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the XMPP service is restarted if it stopped while the screen
        // was away.
        checkXmppServiceRunning(this)
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refreshes the payment list when returning from a stopped state; the first launch is covered
     * by the call in onCreate.
     */
    override fun onRestart() {
        super.onRestart()
        startServicePaymentListApi()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_landing)

        // Must come before startServicePaymentListApi, which dereferences mContext with !!.
        mContext = this@BookingLandingActivity

        startServicePaymentListApi()
        initialization()
        initializeMap()
        initBottomSheetAlert()
        initBottomSheetAlertSingle()
        initializeOnClickListner()
        // Runs last: the GPS observer leads to location fetches, parsing, marker drawing and
        // bottom-sheet changes, which need the session, Realm controllers, driver lists, map
        // callback and sheets set up above.
        viewModelInit()
    }

    /**
     * Builds the session managers, the Realm controllers and their handles, empty driver lists and
     * the app locale. It runs before any location or API work, which reads these fields.
     */
    private fun initialization() {

        sessionManager = SessionManager(mContext!!)


        mLanguageSessionManager = LanguageSessionManager(applicationContext)

        //Realm
        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()
        realmControllerFewItems = FewItemsRealmController()
        realmFewItems = realmControllerFewItems?.getRealm()
        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()
        realmControllerDoubleEmit = DoubleEmitRealmController()
        realmDoubleEmitMethod = realmControllerDoubleEmit?.getRealm()


        driver_markers_array = ArrayList()
        online_drivers_array = ArrayList()
        drivers_array = ArrayList()

        /**
         * Initializing Language
         */
        val lang = mLanguageSessionManager?.getAppLanguage()
        // Only "es" keeps Spanish; any other stored value, including null, maps to English and
        // writes "en" back. Example: a stored "fr" yields Locale("en") and the session then holds
        // "en".
        val newLocale : Locale
        when (lang) {
            "en" -> {
                newLocale = Locale("en")
                mLanguageSessionManager?.setAppLanguage("en")
            }
            "es" -> {
                newLocale = Locale("es")
                mLanguageSessionManager?.setAppLanguage("es")
            }
            else -> {
                newLocale = Locale("en")
                mLanguageSessionManager?.setAppLanguage("en")
            }
        }
        // The default locale also feeds the Geocoder calls, which use Locale.getDefault(), and
        // updating the resources makes later getString calls return the chosen language.
        Locale.setDefault(newLocale)
        val configuration = Configuration()
        configuration.locale = newLocale
        resources.updateConfiguration(configuration,resources.displayMetrics)

        // Empties the DoubleEmit store each time this activity is created.
        realmControllerDoubleEmit?.clearAll()

    }

    /**
     * Each GpsStatus posted by the view model goes to updateGpsCheckUI; the !! means a null value
     * posted to the LiveData throws.
     */
    private fun viewModelInit() {
        viewModel = ViewModelProviders.of(this).get(BookingLandingViewModel::class.java)
        viewModel!!.gpsStatusLiveData.observe(this@BookingLandingActivity,
            androidx.lifecycle.Observer { gpsStatus ->
                updateGpsCheckUI(gpsStatus!!)
            })
    }

    /**
     * True only when the few-items store reports data and its first row has at least one non-empty
     * field; the parser uses it to decide whether to show the draft alert.
     */
    private fun checkFewItemAvailable(): Boolean {
        if (realmControllerFewItems!!.hasFewItems()) {
            return validateFewItems()
        }
        return false
    }

    /**
     * Same rule as checkFewItemAvailable for the household store, checked only when the few-items
     * check is false.
     */
    private fun checkHouseHoldsAvailable(): Boolean {
        if (realmControllerHouseHolds!!.hasHouseHolds()) {
            return validateHouseHolds()
        }
        return false
    }

    /**
     * All five views share this activity as listener; onClick tells them apart by id.
     */
    private fun initializeOnClickListner() {
        findViewById<ImageView>(R.id.iv_booking_landing_current_loc).setOnClickListener(this)
        findViewById<View>(R.id.view_booking_landing_location_on_bg).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_booking_landing_menu).setOnClickListener(this)
        findViewById<CardView>(R.id.cardView_pickup_location).setOnClickListener(this)
        findViewById<CardView>(R.id.cardview_drop_location).setOnClickListener(this)
    }

    /**
     * The branches are not constants, so each findViewById(...).id is evaluated in order until one
     * equals the clicked id; a null view gives a null id and matches no branch.
     */
    override fun onClick(mClick: View?) {
        val mId = mClick?.id
        when (mId) {
            findViewById<ImageView>(R.id.iv_booking_landing_current_loc).id -> {
                // A new AirLocation on each tap replaces the previous one, so forwarded results
                // reach the latest request.
                airLocation = AirLocation(this@BookingLandingActivity, true, true, object : AirLocation.Callbacks {
                    override fun onSuccess(location: Location) {
                        // Zoom 16 centred on the fix; this tap animates the camera, while
                        // moveToCurrentLocation jumps without animation.
                        var yourlocation= CameraPosition.Builder().target(LatLng(location.latitude,location.longitude)).zoom(16f).build();
                        if(mGoogleMap!=null) {
                            mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(yourlocation))
                        }
                        // Unlike moveToCurrentLocation, this path only recentres and refreshes
                        // pickup; it sends no drivers request and does not touch Urban Airship.
                        mUserCurrentLocation = location
                        mPickUpLocation = location
                        try {
                            val geocoder = Geocoder(applicationContext, Locale.getDefault())
                            val addresses: List<Address>
                            // Asks for at most one address; an IOException from the geocoder is
                            // caught below and the pickup label keeps its old text.
                            addresses = geocoder.getFromLocation(mUserCurrentLocation!!.latitude,
                                mUserCurrentLocation!!.longitude, 1)
                            if (addresses != null && !addresses.isEmpty()) {
                                // The full line is stored before splitting, so it survives even
                                // when the short form below fails.
                                mPickUpAddress = addresses[0].getAddressLine(0)
                                var addressLine = addresses[0].getAddressLine(0)
                                val addressParts=addressLine.split(",")

                                // Keeps the first two comma-separated parts of the address line,
                                // with the leading space of the second part. For example "12 Main
                                // St, Springfield, IL, USA" gives "12 Main St,  Springfield". A
                                // line with no comma throws at addressParts[1]; that is caught,
                                // mPickUpAddress is already set, and the label keeps its old text.
                                for(i in 0..1){
                                    if(i==0)
                                        mPickUpShortAddress = addressParts[i]
                                    else
                                        mPickUpShortAddress = mPickUpShortAddress + ", " + addressParts[i]
                                }
                                findViewById<CustomTextViewMedium>(R.id.tv_landing_page_pickup).setText(mPickUpShortAddress)
                            }
                        } catch (exception: java.lang.Exception) {
                            exception.printStackTrace()
                        }
                    }

                    override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                        Log.e("air location on failed", "error fetching location")
                    }
                })
            }
            // Opens the system location settings, where the user can turn location on.
            findViewById<View>(R.id.view_booking_landing_location_on_bg).id -> {
                locationsettingsintent()
            }
            // The two animation resources play as the menu enters and this screen leaves.
            findViewById<ImageView>(R.id.iv_booking_landing_menu).id -> {
                var i = Intent(this@BookingLandingActivity, MenuPage::class.java)
                startActivity(i)
                overridePendingTransition(R.anim.left_to_centre, R.anim.centre_to_right)
            }
            // The pickup and drop cards send the same extras; only edit_address differs ("pickup"
            // here, "drop" below).
            findViewById<CardView>(R.id.cardView_pickup_location).id -> {
                var i = Intent(this@BookingLandingActivity, SelectAddressActivity::class.java)
                i.putExtra("sourceAddress", mPickUpAddress)
                i.putExtra("sourceShortAddress", mPickUpShortAddress)
                // Latitude and longitude are null until a fix has been received, so
                // SelectAddressActivity can get no coordinates.
                i.putExtra("sourceLatitude", mPickUpLocation?.latitude)
                i.putExtra("sourceLongitude", mPickUpLocation?.longitude)
                i.putExtra("destinationAddress", mDropAddress)
                i.putExtra("destinationShortAddress", mDropShortAddress)
                i.putExtra("destinationLatitude", mDropLocation?.latitude)
                i.putExtra("destinationLongitude", mDropLocation?.longitude)
                i.putExtra("edit_address", "pickup")
                i.putExtra("intent_from_page", "booking_landing_page")
                startActivity(i)
            }
            findViewById<CardView>(R.id.cardview_drop_location).id -> {
                var i = Intent(this@BookingLandingActivity, SelectAddressActivity::class.java)
                i.putExtra("sourceAddress", mPickUpAddress)
                i.putExtra("sourceShortAddress", mPickUpShortAddress)
                i.putExtra("sourceLatitude", mPickUpLocation?.latitude)
                i.putExtra("sourceLongitude", mPickUpLocation?.longitude)
                i.putExtra("destinationAddress", mDropAddress)
                i.putExtra("destinationShortAddress", mDropShortAddress)
                i.putExtra("destinationLatitude", mDropLocation?.latitude)
                i.putExtra("destinationLongitude", mDropLocation?.longitude)
                i.putExtra("edit_address", "drop")
                i.putExtra("intent_from_page", "booking_landing_page")
                startActivity(i)
            }
        }
    }

    /**
     * Looks up the map fragment in the layout and asks for the map asynchronously; onMapReady
     * receives it.
     */
    private fun initializeMap() {
        try {
            val fragmentManager = supportFragmentManager
            val mapFragment =
                fragmentManager.findFragmentById(R.id.activity_booking_landing_map_fragment) as SupportMapFragment
            mapFragment.getMapAsync(this)
        } catch (exception: java.lang.Exception) {
            // If the lookup or cast fails, the map never arrives and mGoogleMap stays null, so
            // camera moves and marker drawing are skipped.
            exception.printStackTrace()
        }
    }

    /**
     * Initializing Google Maps
     * Once maps is ready call back comes here
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        // Stores the map and turns off the built-in location button, rotation, toolbar and
        // compass. The blue location layer is enabled now if both location permissions are held;
        // otherwise they are requested and onRequestPermissionsResult enables it.
        mGoogleMap = googleMap
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
        // These !! calls assume the map passed in is non-null.
        mGoogleMap!!.uiSettings.isRotateGesturesEnabled = false
        mGoogleMap!!.uiSettings.isMapToolbarEnabled = false
        mGoogleMap!!.uiSettings.isCompassEnabled = false
        if (ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mGoogleMap?.isMyLocationEnabled = true
        } else {
            // The request order is fine then coarse, and onRequestPermissionsResult checks both
            // result slots.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), mLocationPermissionCode
            )
        }
    }

    /**
     * Forwards results to AirLocation first, then handles this activity's own two request codes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        airLocation?.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == mLocationPermissionCode) {
            // Both results must be granted; the size check guards the index. Example: [GRANTED,
            // GRANTED] enables the layer, while [GRANTED, DENIED] or an empty array from an
            // interrupted request leaves it off.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        mContext!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        mContext!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The map may not be ready yet; then the null-safe call does nothing and
                    // onMapReady enables the layer when it runs with permission held.
                    mGoogleMap?.isMyLocationEnabled = true
                }
            }
        } else if (requestCode == mReadStoragePermissionCode) {

            // Only the first result, READ_EXTERNAL_STORAGE, is checked; an empty array from an
            // interrupted request shows nothing.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.permissions_required))
                builder.setMessage(getString(R.string.permissions_hint))
                builder.setPositiveButton(
                    getString(R.string.settings)
                ) { dialog, id ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }

                builder.setNegativeButton(getString(R.string.cancel), null)

                // Back presses and outside taps cannot dismiss it; only Settings or Cancel close
                // it.
                builder.setCancelable(false)

                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
    }

    /**
     * Runs each time gpsenabledfunction is called: gets a fix, jumps the camera to it, sets it as
     * the pickup, requests online drivers, reverse-geocodes the pickup label and finally turns on
     * Urban Airship location updates.
     */
    @SuppressLint("MissingPermission")
    private fun moveToCurrentLocation() {
        airLocation = AirLocation(this@BookingLandingActivity, true, true, object : AirLocation.Callbacks {
            override fun onSuccess(location: Location) {
                var yourLocation= CameraPosition.Builder().target(LatLng(location.latitude,location.longitude)).zoom(16f).build();
                if(mGoogleMap!=null) {
                    // moveCamera jumps without animation; mGoogleMap is null until onMapReady has
                    // run, so an early fix leaves the camera where it is.
                    mGoogleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(yourLocation))
                }
                mUserCurrentLocation = location
                mPickUpLocation = location
                // A fix at latitude exactly 0.0 sends no drivers request; otherwise its
                // coordinates go to startServiceOnlineDriversApi.
                if(mPickUpLocation!=null && mPickUpLocation?.latitude!=0.0 && mPickUpLocation?.latitude.toString()!="") {
                    // The answer comes back asynchronously through EventBus to ApiResult.
                    startServiceOnlineDriversApi(mPickUpLocation?.latitude, mPickUpLocation?.longitude)
                }
                // Geocoding errors are caught here, so the Urban Airship update after this block
                // runs whether or not the address was found.
                try {
                    val geocoder = Geocoder(applicationContext, Locale.getDefault())
                    val addresses: List<Address>
                    addresses = geocoder.getFromLocation(mUserCurrentLocation!!.latitude,
                        mUserCurrentLocation!!.longitude, 1)
                    if (addresses != null && !addresses.isEmpty()) {
                        mPickUpAddress = addresses[0].getAddressLine(0)
                        var addressLine = addresses[0].getAddressLine(0)
                        val addressParts=addressLine.split(",")

                        for(i in 0..1){
                            if(i==0)
                                mPickUpShortAddress = addressParts[i]
                            else
                                mPickUpShortAddress = mPickUpShortAddress + ", " + addressParts[i]

                        }

                        findViewById<CustomTextViewMedium>(R.id.tv_landing_page_pickup).setText(mPickUpShortAddress)
                    }
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }


                //Ua Update Location
                UairshipLocationupdate()

            }

            override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                Log.e("air location on failed", "error fetching location")
            }
        })
    }

    /**
     * Turns on Urban Airship location updates, including background updates, and registers a
     * listener whose callback does nothing; the field keeps the most recent listener.
     */
    private fun UairshipLocationupdate() {
        UAirship.shared().locationManager.isLocationUpdatesEnabled = true
        UAirship.shared().locationManager.isBackgroundLocationAllowed = true
        val locationListener: (Location) -> Unit = { }
        listener = LocationListener(locationListener)
        UAirship.shared().locationManager.addLocationListener(listener)
    }

    /**
     * Enabled goes through handleGpsAlertDialog to gpsenabledfunction, which also fetches the
     * location; Disabled shows the overlay directly. Any other status changes nothing.
     */
    private fun updateGpsCheckUI(gpsStatus:GpsStatus) {
        if (gpsStatus is GpsStatus.Enabled) {
            handleGpsAlertDialog(GpsStatus.Enabled())
        }
        else if ((gpsStatus is GpsStatus.Disabled)) {
            gpsdisabledfunction()
        }
    }

    /**
     * Shows the location-service group and the two no-map backgrounds over the map, and hides the
     * current-location button.
     */
    fun gpsdisabledfunction() {
        findViewById<Group>(R.id.group_booking_landing_location_service).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.view_booking_landing_no_map_white_bg).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.view_booking_landing_no_map_bg).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.iv_booking_landing_current_loc).setVisibility(View.GONE)
    }

    /**
     * Reverses gpsdisabledfunction and then starts a fresh fix, so every Enabled status posted by
     * the view model triggers a new location and drivers request.
     */
    fun gpsenabledfunction() {
        findViewById<Group>(R.id.group_booking_landing_location_service).setVisibility(View.GONE)
        findViewById<View>(R.id.view_booking_landing_no_map_white_bg).setVisibility(View.GONE)
        findViewById<View>(R.id.view_booking_landing_no_map_bg).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.iv_booking_landing_current_loc).setVisibility(View.VISIBLE)
        moveToCurrentLocation()
    }

    /**
     * The default argument is evaluated only when a call omits it; a null LiveData value would
     * make that cast throw. The call in this class always passes Enabled().
     */
    private fun handleGpsAlertDialog(gpsStatus: GpsStatus = viewModel?.gpsStatusLiveData?.value as GpsStatus) {
        if (gpsStatus is GpsStatus.Enabled) {
            hideGpsNotEnabledDialog()
        } else if ((gpsStatus is GpsStatus.Disabled)) {
            showGpsNotEnabledDialog()
        }
    }

    /**
     * Showing GPS not enabled dialog
     */
    private fun showGpsNotEnabledDialog() {
        gpsdisabledfunction()
    }

    /**
     * Hides GPS not enabled dialog
     */
    private fun hideGpsNotEnabledDialog() {
        gpsenabledfunction()
    }

    /**
     * Opens the system location source settings page.
     */
    fun locationsettingsintent() {
        val i = Intent()
        i.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        startActivity(i)
    }

    /**
     * Sends nothing when offline. ApiResult in this class acts only on online_drivers_api results.
     */
    fun startServicePaymentListApi() {
        if (AppUtils.isConnectedToInternet(mContext!!)) {
            val intent = Intent(applicationContext, ApiHitIntentService::class.java)
            intent.putExtra(
                "api_name",
                "payment_list_api"
            )
            startService(intent)
        }
    }

    /**
     * Sets up the yes/no draft alert. Yes goes to BottomSheetAlertClickListener; No closes the
     * sheet and clears the three draft stores; the state callback keeps the sheet expanded while
     * it is open.
     */
    private fun initBottomSheetAlert() {
        val bottomSheet = findViewById<ConstraintLayout>(R.id.alert_bottom_sheet_layout)
        // BottomSheetBehavior.from throws IllegalArgumentException if the layout is not a
        // CoordinatorLayout child with a bottom-sheet behaviour.
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(bottomSheet)
        mCloseBgViewAlert = bottomSheet.findViewById(R.id.view_close_bg)
        mTvAlertOkay = bottomSheet.findViewById(R.id.tv_alert_okay)
        mTvAlertCancel = bottomSheet.findViewById(R.id.tv_alert_cancel)
        mTvAlertTitle = bottomSheet.findViewById(R.id.tv_alert_title)
        mTvAlertMessage = bottomSheet.findViewById(R.id.tv_alert_message)

        // Title, message and button labels are fixed here and never changed later.
        mTvAlertTitle?.text = getString(R.string.app_name)
        mTvAlertMessage?.text = getString(R.string.book_Item_notes)
        mTvAlertCancel?.text = getString(R.string.no)
        mTvAlertOkay?.text = getString(R.string.yes)

        // Consumes taps on the dimmed background
        mCloseBgViewAlert?.setOnClickListener {
        }

        // Item images need storage access: the draft resumes in the item info page once it is held.
        mTvAlertOkay?.setOnClickListener(BottomSheetAlertClickListener(this))

        mTvAlertCancel?.setOnClickListener {
            closeBottomSheetAlert()
            // Calls clearAll on the stores read by checkFewItemAvailable, checkHouseHoldsAvailable
            // and validateFewItems.
            realmControllerItemInfo?.clearAll()
            realmControllerFewItems?.clearAll()
            realmControllerHouseHolds?.clearAll()
        }

        bottomSheetBehaviorAlert?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(@NonNull bottomSheet: View, newState: Int) {
                when (newState) {
                    // Forcing EXPANDED whenever a drag starts stops the user from swiping the
                    // sheet away; only the buttons close it.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    // The dim background follows the sheet: hidden when collapsed, shown when
                    // expanded or half expanded.
                    BottomSheetBehavior.STATE_COLLAPSED -> mCloseBgViewAlert?.visibility = View.GONE
                    BottomSheetBehavior.STATE_EXPANDED -> mCloseBgViewAlert?.visibility =
                        View.VISIBLE
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> mCloseBgViewAlert?.visibility =
                        View.VISIBLE
                }
            }

            override fun onSlide(@NonNull bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * True when both storage permissions are held. Otherwise it requests them and returns false,
     * and the result arrives in onRequestPermissionsResult under mReadStoragePermissionCode.
     */
    internal fun requestPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                mReadStoragePermissionCode
            )
            return false
        }
    }

    /**
     * Expands only when not already expanded; before initBottomSheetAlert the behaviour is null
     * and nothing happens.
     */
    private fun bottomSheetSlideUpBehaviorAlert() {
        if (bottomSheetBehaviorAlert != null) {
            if (bottomSheetBehaviorAlert!!.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorAlert!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Collapses only from EXPANDED; a half-expanded or settling sheet is left as it is.
     */
    private fun bottomSheetSlideDownBehaviorAlert() {
        if (bottomSheetBehaviorAlert != null) {
            if (bottomSheetBehaviorAlert!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorAlert!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    fun closeBottomSheetAlert() {
        // The background is hidden at once rather than waiting for the COLLAPSED callback, so it
        // does not stay visible during the slide-down.
        mCloseBgViewAlert?.visibility = View.GONE
        bottomSheetSlideDownBehaviorAlert()
    }


    /**
     * Builds the one-button alert. Its views share ids with the two-button alert but are looked up
     * inside a different root, so the two do not clash. The message is set later by the parser.
     */
    private fun initBottomSheetAlertSingle() {
        val bottomSheet = findViewById<ConstraintLayout>(R.id.alert_single_bottom_sheet_layout)
        bottomSheetBehaviorAlertSingle = BottomSheetBehavior.from(bottomSheet)
        mCloseBgViewAlertSingle = bottomSheet.findViewById(R.id.view_close_bg)
        mTvAlertSingleOkay = bottomSheet.findViewById(R.id.tv_alert_okay)
        mTvAlertSingleTitle = bottomSheet.findViewById(R.id.tv_alert_title)
        mTvAlertSingleMessage = bottomSheet.findViewById(R.id.tv_alert_message)

        mTvAlertSingleTitle?.text = getString(R.string.app_name)
        mTvAlertSingleOkay?.text = getString(R.string.ok)

        // Consumes taps on the dimmed background
        mCloseBgViewAlertSingle?.setOnClickListener {
        }

        mTvAlertSingleOkay?.setOnClickListener {
            closeBottomSheetAlertSingle()
            // on_going_ride is read at tap time, so the ride id comes from the most recent drivers
            // response.
            val intent = Intent(mContext, PaymentMethodsActivity::class.java)
            intent.putExtra("intent_from_page", "2")
            intent.putExtra("ride_id", on_going_ride)
            intent.putExtra("from_page", "others")
            startActivity(intent)
        }

        // Same drag rule as the two-button alert: a drag snaps back to EXPANDED.
        bottomSheetBehaviorAlertSingle?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(@NonNull bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> mCloseBgViewAlertSingle?.visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_COLLAPSED -> mCloseBgViewAlertSingle?.visibility = View.GONE
                    BottomSheetBehavior.STATE_HIDDEN -> {}
                    BottomSheetBehavior.STATE_SETTLING -> {}
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {}
                }
            }

            override fun onSlide(@NonNull bottomSheet: View, slideOffset: Float) {}
        })
    }


    /**
     * Toggles the single alert bottom sheet between expanded and collapsed
     */

    private fun bottomSheetBehaviorAlertSingle() {
        // The method shares its name with the behaviour property; the call with parentheses in
        // closeBottomSheetAlertSingle resolves to this method.
        if (bottomSheetBehaviorAlertSingle != null) {
            if (bottomSheetBehaviorAlertSingle!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Bottom Sheet Close Down
     */
    fun closeBottomSheetAlertSingle() {
        // Closing goes through the toggle: from EXPANDED the sheet collapses, and from any other
        // state the toggle expands it.
        mCloseBgViewAlertSingle?.visibility = View.GONE
        bottomSheetBehaviorAlertSingle()
    }

    /**
     * Check xmpp service is running
     * If not start xmpp service
     * @param context
     */
    private fun checkXmppServiceRunning(context: Activity) {
        // Starts XmppService only when host name, host address, user id and password are all
        // non-empty and the service is not already running. Example: an empty password starts
        // nothing.
        val hostDetails = sessionManager?.getXmppDetails()
        val credentials = sessionManager?.getXmppCredentials()
        val serviceName = hostDetails?.get("xmppHostName")
        val serviceAddress = hostDetails?.get("xmppHostAddress")
        val userName = credentials?.get("xmppUserId")
        val password = credentials?.get("xmppPassword")
        if (!serviceName.isNullOrEmpty() && !serviceAddress.isNullOrEmpty() && !userName.isNullOrEmpty() && !password.isNullOrEmpty()) {
            if (!FunUtils().isMyServiceRunning(context, XmppService::class.java)) {
                context.startService(Intent(context, XmppService::class.java))
            }
        }
    }

    /**
     * Coordinates are sent as strings; a null Double becomes the text "null". Example: 12.97 is
     * sent as "12.97".
     */
    fun startServiceOnlineDriversApi(latitude: Double?, longitude: Double?) {
        if (AppUtils.isConnectedToInternet(mContext!!)) {
            val intent = Intent(applicationContext, ApiHitIntentService::class.java)
            intent.putExtra(
                "api_name",
                "online_drivers_api"
            )
            intent.putExtra("pickup_lat", latitude.toString())
            intent.putExtra("pickup_lon", longitude.toString())
            startService(intent)
        }
    }

    /**
     * Delivered on the main thread, so the parser can touch views and the map. Only
     * online_drivers_api is handled; the literal "failed" shows a toast and any other value is
     * parsed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        val resultValue = intentServiceResult.resultValue
        when (intentServiceResult.apiName) {
            "online_drivers_api" -> if (resultValue == "failed") {
                Toast.makeText(
                    mContext,
                    getString(R.string.api_failure_toast_label),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                onlineDriversApiParser(resultValue)
            }
        }
    }

    /**
     * Rebuilds driver lists and markers from a response, then decides which follow-up to show.
     * Exceptions inside the try stop parsing at that point and are only printed, leaving the lists
     * and markers from before that step.
     */
    private fun onlineDriversApiParser(response: String?) {
        val root = JSONObject(response)

        try {
            // root.get returns the raw JSON value, and only a string "1" equals it. Example:
            // {"status":"1"} is parsed, but {"status":1} is an Integer and skips everything below.
            val status = root.get("status")
            // Cleared before the status check, so any response without status "1" also clears the
            // stored ride id.
            on_going_ride = ""
            if (status == "1") {
                val jsonRespObject = root.getJSONObject("response")

                val jsonArrayResponse = jsonRespObject.getJSONArray("online_drivers")
                on_going_ride = jsonRespObject.getString("on_going_ride")
                // A missing key or a non-numeric count throws; the catch then skips the driver
                // lists, markers and alerts for this response.
                on_going_ride_count = jsonRespObject.getString("on_going_count").toInt()
                var track_view = jsonRespObject.getString("track_view")
                var track_view_msg = jsonRespObject.getString("track_view_msg")

                // promo_info is optional; optString with a "" default never returns null, so the
                // !! calls below cannot throw. A present, non-empty object overwrites the stored
                // coupon.
                val promoInfo = jsonRespObject.optJSONObject("promo_info")
                if (promoInfo != null && promoInfo.length() > 0) {
                    val promoId = promoInfo.optString("promo_id", "")
                    val promoCode = promoInfo.optString("promo_code", "")
                    val promoType = promoInfo.optString("promo_type", "")
                    val promoValue = promoInfo.optString("promo_value", "")
                    sessionManager?.setSelectedCouponCode(promoId!!, promoCode!!, promoType!!, promoValue!!)
                }

                // Both lists are emptied before refilling, so they mirror only this response.
                online_drivers_array?.clear()

                drivers_array?.clear()

                for (i in 0 until jsonArrayResponse.length()) {
                    val driver_id = jsonArrayResponse.getJSONObject(i).getString("driver_id")
                    val driver_name = jsonArrayResponse.getJSONObject(i).getString("driver_name")
                    val map_image = jsonArrayResponse.getJSONObject(i).getString("map_image")
                    val lat = jsonArrayResponse.getJSONObject(i).getString("lat")
                    val lon = jsonArrayResponse.getJSONObject(i).getString("lon")
                    val bearing = jsonArrayResponse.getJSONObject(i).getString("bearing")
                    val distance = jsonArrayResponse.getJSONObject(i).getString("distance")

                    val driversListModel = DriversListModel(
                        driver_id,
                        lat,
                        lon,
                        bearing,
                        distance,
                        map_image
                    )

                    drivers_array?.add(driversListModel)

                    val onlineDriversModel =
                        OnlineDriversModel(driver_id, driver_name, drivers_array)

                    online_drivers_array?.add(onlineDriversModel)
                }

                // Markers are redrawn only after the whole array parsed; a bad entry throws first
                // and leaves the old markers in place.
                setDriverVehicleMarker()

                // Priority: a saved few-items draft, then a household draft, then the ongoing
                // ride. Example: a household draft plus an ongoing ride shows only the draft
                // alert.
                if (checkFewItemAvailable()) {
                    bottomSheetSlideUpBehaviorAlert()
                } else if (checkHouseHoldsAvailable()) {
                    bottomSheetSlideUpBehaviorAlert()
                } else {
                    // Tracking opens and this screen finishes only when track_view is "1", the
                    // session's multi-ride status is "0" and the count is at most 1. Example: ride
                    // "R1", status "0", count 2 stays here.
                    if(on_going_ride!="" && track_view == "1"){
                        if(sessionManager!!.getmulitridestatus().equals("0")&&on_going_ride_count<=1){
                            val intent = Intent(mContext, TrackingPage::class.java)
                            intent.putExtra("rideId", on_going_ride)
                            startActivity(intent)
                            finish()
                        }
                    }else if(on_going_ride!="" && track_view == "0"){
                        // track_view "0" with a ride shows the server's message in the single
                        // alert.
                        mTvAlertSingleMessage?.text = track_view_msg
                        // Shown, not toggled: a later response leaves an open alert open.
                        bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the old markers, then starts one Glide bitmap load per driver at driver_icon_size;
     * each marker is added in its load callback. A non-numeric lat or lon throws here, inside the
     * parser's try.
     */
    private fun setDriverVehicleMarker() {
        deleteDriverVehicleMarker()

        for (i in 0 until drivers_array!!.size) {
            val latLng =
                LatLng(drivers_array!![i].lat!!.toDouble(), drivers_array!![i].lon!!.toDouble())

            // The same dimension is read again on each pass; its value does not change between
            // drivers.
            driver_icon_size = resources.getDimension(R.dimen._32sdp).toInt()

            val driver = drivers_array!![i]
            Glide.with(mContext!!)
                .asBitmap()
                .apply(
                    RequestOptions().override(
                        driver_icon_size,
                        driver_icon_size
                    )
                )
                .load(drivers_array!![i].map_image!!)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        @NonNull resource: Bitmap,
                        @Nullable transition: Transition<in Bitmap>?
                    ) {
                        // Scales to the same square size as the Glide override; the false flag
                        // turns off bilinear filtering.
                        val smallMarker = Bitmap.createScaledBitmap(
                            resource,
                            driver_icon_size,
                            driver_icon_size,
                            false
                        )
                        val markerIcon =
                            BitmapDescriptorFactory.fromBitmap(smallMarker)

                        if (mGoogleMap != null && drivers_array!!.contains(driver)) {
                            // Markers appear as each image finishes loading, in any order, and are
                            // skipped if the map is not ready yet or a newer response has replaced
                            // the drivers. The marker is rotated by the driver's bearing in degrees.
                            val driver_marker = mGoogleMap!!.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .icon(markerIcon)
                                    .rotation(driver.bearing!!.toFloat())
                            )
                            // Kept so the next redraw can remove it from the map.
                            driver_markers_array?.add(driver_marker)
                        }
                    }

                    // Nothing to release: the bitmap is only used to build the marker icon in
                    // onResourceReady.
                    override fun onLoadCleared(@Nullable placeholder: Drawable?) {}
                })
        }
    }


    private fun deleteDriverVehicleMarker() {
        // Removes each marker from the map before the list is emptied, so no marker stays drawn
        // without a reference.
        for (i in 0 until driver_markers_array!!.size) {
            if (driver_markers_array!![i] != null) {
                driver_markers_array!![i]?.remove()
            }
        }
        driver_markers_array?.clear()
    }

    /**
     * Looks only at the first stored row and returns true at the first of nine fields that differs
     * from "". A null field also differs from "". Example: all fields "" except item_weight "5"
     * returns true at the weight check; no rows returns false.
     */
    private fun validateFewItems(): Boolean {
        val rowDetails = realmControllerFewItems!!.getFewItems()
        if (rowDetails.size > 0) {
            if (rowDetails[0]?.item_name != "") {
                return true
            }
            if (rowDetails[0]?.item_quantity != "") {
                return true
            }
            if (rowDetails[0]?.item_weight != "") {
                return true
            }
            if (rowDetails[0]?.item_length != "") {
                return true
            }
            if (rowDetails[0]?.item_width != "") {
                return true
            }
            if (rowDetails[0]?.item_height != "") {
                return true
            }
            if (rowDetails[0]?.item_image_name != "") {
                return true
            }
            if (rowDetails[0]?.item_pickup_instructions != "") {
                return true
            }
            if (rowDetails[0]?.item_drop_instructions != "") {
                return true
            }
        }
        return false
    }

    /**
     * Same rule as validateFewItems over four fields of the first household row: image uri, image
     * name, pickup and drop instructions.
     */
    private fun validateHouseHolds(): Boolean {
        val rowDetails = realmControllerHouseHolds!!.getHouseHolds()
        if (rowDetails.size > 0) {

            if (rowDetails[0]?.item_image_uri != "") {
                return true
            }
            if (rowDetails[0]?.item_image_name != "") {
                return true
            }
            if (rowDetails[0]?.item_pickup_instructions != "") {
                return true
            }
            if (rowDetails[0]?.item_drop_instructions != "") {
                return true
            }
        }
        return false
    }
}
