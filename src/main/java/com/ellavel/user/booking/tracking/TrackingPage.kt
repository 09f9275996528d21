/*
 * Shows live tracking for one booking, given by the "rideId" extra of the launching intent. The
 * page fetches the booking's details from the tracking API and, depending on the ride status,
 * shows either a scheduled-delivery message or the driver's details, pickup/drop markers, an ETA
 * and a dashed route on the Google map. A broadcast receiver takes driver location updates for
 * this ride (or its pool), moves the car marker and, when the driver leaves the drawn route,
 * rebuilds the route in an AsyncTask; reload, chat and reassignment broadcasts update the same
 * screen. The parse methods, the receiver and the background tasks share the page's fields: ride
 * status and type, pool id, drop coordinates, the current polyline, the bounds builder and the car
 * marker. The car marker exists only after the icon download finishes, so location updates that
 * arrive earlier are dropped. The page also keeps the XMPP service running and checks its
 * connection every 5 seconds until the page is destroyed.
 */
package com.ellavel.user.booking.tracking

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.user.Chat.ChatActivity
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.Utils.Constants
import com.ellavel.user.Utils.SnackFlashBar
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.canceltrip.CancelTripPage
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.tracking.Modal.TrackingDetailsResponse
import com.ellavel.user.customwidgets.CustomTextViewBold
import com.ellavel.user.customwidgets.CustomTextViewMedium
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.DashedPolyLine
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.extras.MapRoute
import com.ellavel.user.extras.MapRouteCallBack
import com.ellavel.user.locationutils.TileSystem
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.XmppService

import de.hdodenhof.circleimageview.CircleImageView

import io.realm.Realm

import java.net.HttpURLConnection
import java.net.URL

import mumayank.com.airlocationlibrary.AirLocation

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own map callback and click listener: initializeMap passes this to
 * getMapAsync, and initializeOnClick registers this on each clickable view, so every tap lands in
 * onClick.
 */
class TrackingPage : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {

    /**
     * Returning true for the back key consumes that key-down event here instead of passing it to
     * the superclass; every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on every return to the foreground: it registers the receiver again, starts XmppService
     * if FunUtils reports that it is not running, and hides the chat badge when the saved count is
     * "0".
     */
    override fun onResume() {
        super.onResume()
        registerBroadcastReceiver()
        if (!FunUtils().isMyServiceRunning(mContext, XmppService::class.java)) {
            startService(Intent(mContext, XmppService::class.java))
        }
        // An empty saved count leaves the badge as the layout or an earlier call left it; only an
        // explicit "0" hides it.
        if (mSessionManager.getchatcount() != "") {
            if (mSessionManager.getchatcount() == "0") {
                val chatcount: CustomTextViewRegular = findViewById(R.id.chat_count_txt)
                chatcount.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * onStart and onResume both register the receiver, but registerBroadcastReceiver first drops
     * the earlier registration, so one receiver stays registered after both calls.
     */
    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here and in onDestroy; onDestroy after onPause hits exactly this case.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (mTrackingPageBroadcastReceiver != null) {
                unregisterReceiver(mTrackingPageBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Tears down everything that could still call back into the page: the pending tracking
     * request, the loader dialog, the XMPP polling loop and any open alert dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mTrackingPageBroadcastReceiver != null) {
                unregisterReceiver(mTrackingPageBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // A cancelled call reaches onFailure with isCanceled true, so the retry branch there does
        // not start a new request for this closed page.
        apiCall?.cancel()
        mLoader?.dismiss()
        // Without this, mXMPPRunnable keeps reposting itself every 5 seconds after the activity is
        // gone.
        mXMPPHandler?.removeCallbacks(mXMPPRunnable)

        if (mAlertNotification != null && mAlertNotification!!.isShowing) {
            mAlertNotification?.dismiss()
        }
    }

    /**
     * The order matters: getIntentValues sets mRideId before getTrackingDetails reads it, and init
     * sets mSessionManager and db (lateinit) before the request uses them. The map loads
     * asynchronously, so mGoogleMap can still be null when the first response is parsed; the ?.
     * calls then skip clearing and drawing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_page)
        // Most methods read the activity through mContext!!, so this must be set before any of
        // them runs.
        mContext = this
        getIntentValues(intent)
        init()
        initializeMap()
        getTrackingDetails(mRideId)
        initializeOnClick()
        // The launching intent itself may carry "showAlert" and "message" extras, shown as a
        // snackbar the same way as for a reload broadcast.
        showAlert(intent)
        // Announces through a broadcast that tracking has begun; the action carries no extras.
        endTimerPage()
        checkXmppConnection()

    }

    /**
     * Holds this same activity once onCreate runs; it is null before then.
     */
    var mContext: Activity? = null
    /**
     * Set in onMapReady. Until then every map call below is skipped through ?., and
     * updateTracking's !! throws inside the receiver's try.
     */
    var mGoogleMap: GoogleMap? = null
    /**
     * Request code for the call permission; onActivityResult matches it to call makeTheCall again.
     */
    private val mCallPermissionRequestCode = 10
    /**
     * Request code for the cancel page; a RESULT_OK under it re-fetches the tracking details.
     */
    private val mCancelTripRequestCode = 11
    private var mMenuIv: ImageView? = null
    var mLoader: Dialog? = null
    /**
     * Cleared when a reroute starts and set back after the new route is drawn; the receiver starts
     * a RerouteAsyntask only while it is true.
     */
    var isRouteBuildSuccess = true
    /**
     * Text for the status line; each successful parse ends with the server's disp_status here, and
     * showEta appends the ETA to it.
     */
    private var mRideStatusDisplay = ""
    /**
     * Server flag for the cancel button: "0" hides it, "1" shows it, and any other value leaves
     * its visibility unchanged.
     */
    private var mCancelOption = ""

    /**
     * Where the car marker is placed when the icon task finishes, taken from the driver profile in
     * the last response.
     */
    private var mDriverMarkerLatitude = 0.0
    private var mDriverMarkerLongitude = 0.0
    /**
     * Start and end of the route being tracked. For a confirmed ride the "pick up" pair holds the
     * driver's position and the "drop" pair holds the pickup point; otherwise they hold pickup and
     * drop.
     */
    private var mPickUpLatitude = 0.0
    private var mPickUpLongitude = 0.0
    private var mDropLatitude = 0.0
    private var mDropLongitude = 0.0

    private lateinit var mSessionManager: SessionManager
    var realmControllerFewItems: FewItemsRealmController? = null
    var realmControllerHouseHolds: HouseHoldsRealmController? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null
    /**
     * The latest tracking request, kept so onDestroy can cancel it.
     */
    private var apiCall: Call<ResponseBody>? = null
    /**
     * Raw JSON body of the last successful tracking response, handed unchanged to
     * TripItemInfoActivity.
     */
    private var mTrackUserResponse = ""
    var realmFewItems: Realm? = null
    var realmHouseHolds: Realm? = null
    var realmItemInfo: Realm? = null
    private var snackFlashBar: SnackFlashBar? = null
    /**
     * Chat storage; the ride's table is cleared when the ride is cancelled or the server answers
     * with a status other than "1".
     */
    private lateinit var db: ChatDatabaseHelper

    /**
     * Created only in LoadDriverCarIconInBackGround.onPostExecute, and replaced each time a parse
     * starts a new icon download.
     */
    private var mDriverCarMarker: Marker? = null
    /**
     * Filled on the icon task's background thread and read on the main thread when the marker is
     * built or moved.
     */
    private var mDriverIconBitmap: Bitmap? = null
    private var mMapFragment: SupportMapFragment? = null
    private var mReRouteAsyntask: RerouteAsyntask? = null
    /**
     * With percentageWidthRouteMap, this gives the share of the map view that camera fitting uses:
     * 70% of its height and 95% of its width.
     */
    private val percentageHeightRouteMap = 70.0f
    private val percentageWidthRouteMap = 95.0f

    // booking id
    private var mRideId = ""

    private var mDriverMobileNumber = ""
    /**
     * Starts as "Confirmed" before any response, so showEta appends the ETA and the cancel page
     * receives this value until the first parse sets the real status.
     */
    private var mRideStatus = "Confirmed"
    /**
     * "Share" makes the receiver match location updates against mPoolid instead of mRideId.
     */
    private var mRideType = ""
    /**
     * Kept from the last response that had a "pool_id"; a response without that key leaves the
     * earlier value.
     */
    private var mPoolid = ""

    /**
     * These driver values are filled by both parse methods and passed to ChatActivity.
     */
    private var Driver_ID = ""
    private var Driver_Name = ""
    private var Driver_Rideid = ""
    private var Driver_Image = ""

    // eta
    private var eta_mins = ""

    /**
     * Collects the points of the last drawn route; mapRouteZoom rebuilds bounds from it, so it
     * must hold at least one point whenever it is non-null.
     */
    private var wayPointsBuilder: LatLngBounds.Builder? = null
    /**
     * Area the camera fits; mapMarkersZoom uses it as stored, mapRouteZoom rebuilds it first.
     */
    private var bounds: LatLngBounds? = null

    private var routeAreaHeight = 0
    private var routeAreaWidth = 0
    /**
     * The route currently on the map. It is removed before a new route is drawn, and the receiver
     * tests the driver's position against its points.
     */
    var polyLine: Polyline? = null

    private lateinit var mRideInfolnr: LinearLayout
    private lateinit var mRideChatlnr: LinearLayout
    private lateinit var mCancelRidelnr: LinearLayout
    private var airLocation: AirLocation? = null
    private var mAlertNotification: Dialog? = null

    private var mTrackingPageBroadcastReceiver: TrackingPageBroadcastReceiver? = null
    private var mXMPPHandler: Handler? = null

    private var mHasDriverNearbyAlertShown = false

    /**
     * Retries still allowed after a failed tracking request; reloaded from the session on every
     * response and counted down in onFailure.
     */
    private var mRetryCount = 0


    /**
     * Sends an implicit broadcast with only the action set, so any receiver registered for that
     * action reacts when this page opens.
     */
    private fun endTimerPage() {
        val timerintent = Intent()
        timerintent.action = "endTimerPageEvent"
        sendBroadcast(timerintent)
    }

    /**
     * Listens for driver location, reload, chat-message and reassignment actions. Calling this
     * again replaces the receiver instead of adding a second one.
     */
    fun registerBroadcastReceiver() {
        // drop the receiver registered earlier so only one stays registered
        try {
            if (mTrackingPageBroadcastReceiver != null) {
                unregisterReceiver(mTrackingPageBroadcastReceiver)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // A fresh receiver object each time, so the field always names the one that is currently
        // registered.
        mTrackingPageBroadcastReceiver = TrackingPageBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("TrackingPageReloadEvent")
        intentFilter.addAction("UpdateDriverLocationOnMapEvent")
        intentFilter.addAction("com.ellavel.app.conversation.chat.send")
        intentFilter.addAction("TrackingPageReassigned")
        // With RECEIVER_NOT_EXPORTED, broadcasts sent by other apps are not delivered to this
        // receiver; only the app's own broadcasts reach it.
        registerReceiver(
            mTrackingPageBroadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Receives on the main thread and branches on the intent action; intents with any other action
     * do nothing.
     */
    private inner class TrackingPageBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Assigned once, in whichever ride-type branch below matches the update.
            val driverPosition: LatLng
            if (intent?.action == "UpdateDriverLocationOnMapEvent") {
                val mLatitude = intent?.extras?.getString("latitude")
                val mLongitude = intent?.extras?.getString("longitude")
                val mBearing = intent?.extras?.getString("bearing")
                val rideid = intent?.extras?.getString("ride_id")
                // Only this ride's driver (its pool's for Share rides) moves the car marker and sets the ETA.
                if (rideid == (if (mRideType == "Share") mPoolid else mRideId)) {
                    // "time" is optional, so without it the last ETA stays.
                    eta_mins = intent?.extras?.getString("time") ?: eta_mins
                    // Any null map, marker or bitmap, or any bad coordinate string, throws inside
                    // this try. The update is then dropped and showEta is skipped too, so the
                    // status text keeps its old ETA.
                    try {
                        updateTracking(
                            mContext!!,
                            mGoogleMap!!,
                            mDriverCarMarker!!,
                            mLatitude!!.toDouble(),
                            mLongitude!!.toDouble(),
                            mBearing!!.toFloat(),
                            mDriverIconBitmap!!
                        )
                        // Shows the ETA just taken from the broadcast, or the previous one.
                        showEta()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Off-route check for shared rides: the update must carry the pool id, and a
                // reroute starts only when the position lies off the drawn route and no rebuild is
                // pending.
                if (mRideType == "Share") {
                    if (mPoolid == rideid) {
                        // re-route if the driver has moved off the current route
                        driverPosition = LatLng(
                            mLatitude!!.toDouble(),
                            mLongitude!!.toDouble()
                        )
                        // With no route drawn yet, or after every route request failed, there is
                        // nothing to compare against, so no reroute starts.
                        if (polyLine != null) {
                            val points = polyLine?.points ?: null

                            // PolyUtil measures the distance along geodesic segments and treats
                            // the point as on the path when it lies within
                            // CURRENT_ROUTE_AWAY_TOLERANCE metres of it.
                            if (!PolyUtil.isLocationOnPath(
                                    driverPosition,
                                    points,
                                    true,
                                    Constants.CURRENT_ROUTE_AWAY_TOLERANCE
                                )
                            ) {

                                if (isRouteBuildSuccess) {
                                    // A new task for each off-route update; the raw coordinate
                                    // strings go in through the constructor, and the executor gets
                                    // no params.
                                    mReRouteAsyntask = RerouteAsyntask(mLatitude, mLongitude)
                                    mReRouteAsyntask?.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        *arrayOf()
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Non-shared rides take the same off-route check, keyed on the booking id
                    // instead of the pool id.
                    if (mRideId == rideid) {
                        // re-route if the driver has moved off the current route
                        driverPosition = LatLng(
                            mLatitude!!.toDouble(),
                            mLongitude!!.toDouble()
                        )
                        if (polyLine != null) {
                            val points = polyLine?.points ?: null

                            if (!PolyUtil.isLocationOnPath(
                                    driverPosition,
                                    points,
                                    true,
                                    Constants.CURRENT_ROUTE_AWAY_TOLERANCE
                                )
                            ) {

                                if (isRouteBuildSuccess) {
                                    mReRouteAsyntask = RerouteAsyntask(mLatitude, mLongitude)
                                    mReRouteAsyntask?.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        *arrayOf()
                                    )
                                }
                            }
                        }
                    }
                }

            } else if (intent?.action == "TrackingPageReloadEvent") {
                // A reload may point the page at a different booking: mRideId is replaced before
                // fetching, and a missing "rideId" extra throws out of onReceive.
                if (intent != null) {
                    mRideId = intent.extras!!.getString("rideId")!!
                }
                getTrackingDetails(mRideId)
                showAlert(intent)
            } else if (intent?.action == "com.ellavel.app.conversation.chat.send") {
                // Only messages for this booking raise the badge; saving "1" keeps the saved count
                // non-zero, so onResume does not hide the badge again.
                if (mRideId == intent!!.extras!!.getString("chat_rideid")) {
                    val chatcount: CustomTextViewRegular = findViewById(R.id.chat_count_txt)
                    chatcount.visibility = View.VISIBLE
                    mSessionManager.chatcount("1")
                }
            } else if (intent?.action == "TrackingPageReassigned") {
                // Shows the search_hint text until the next parse or ETA update rewrites the
                // status line.
                val rideStatus: CustomTextViewMedium = findViewById(R.id.tv_track_page_ride_status)
                rideStatus.text = getText(R.string.search_hint)
            }
        }
    }

    /**
     * SHOWING ALERT IF INTENT HAS ANY MESSAGE
     * @param intent is used to find any message in extras of the intent
     */
    private fun showAlert(intent: Intent?) {
        // Both extras must be present; "showAlert" only needs to exist, its value is never read.
        if (intent!!.hasExtra("showAlert") && intent.hasExtra("message")) {
            val message = intent.extras!!.getString("message")!!
            // An empty message shows nothing and leaves any open alert dialog in place.
            if (message.length > 0) {
                // An open alert dialog is dismissed so it does not cover the snackbar.
                if (mAlertNotification != null && mAlertNotification!!.isShowing) {
                    mAlertNotification?.dismiss()
                }

                snackFlashBar?.snackBar(
                    getString(R.string.app_name),
                    intent.extras!!.getString("message")!!,
                    findViewById<ConstraintLayout>(R.id.cl_tracking_page),
                    "info"
                )
            }
        }
    }

    /**
     * SHOWING DRIVER NEAR BY ALERT TO THE USER
     */
    private fun showDriverNearByAlert() {

    }

    /**
     * CHECKING CONNECTION OF XMPP IS ALIVE OR NOT
     * @see mXMPPRunnable
     */
    private fun checkXmppConnection() {
        // Handler() binds to the looper of the calling thread, which is the main thread because
        // onCreate calls this.
        mXMPPHandler = Handler()
        // The first check runs 5 seconds after the page opens; mXMPPRunnable schedules every later
        // one.
        mXMPPHandler?.postDelayed(mXMPPRunnable, 5000L)
    }

    /**
     * Reposts itself every 5 seconds. If checkXmppConnectionStatus throws, the repost is skipped
     * and the loop stops until the page is created again.
     */
    var mXMPPRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                FunUtils().checkXmppConnectionStatus(mContext)

                mXMPPHandler?.postDelayed(this, 5000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves an existing car marker to the reported position, turns it to the bearing and pans the
     * camera there; it also draws a circle whose radius is the location's accuracy converted to
     * pixels at the current zoom. Each call adds a new circle, and earlier circles stay until a
     * parse method clears the map.
     */
    fun updateTracking(
        mContext: Context,
        googleMap: GoogleMap,
        driver_marker: Marker,
        new_lat: Double,
        new_lon: Double,
        bearing: Float,
        driver_marker_icon: Bitmap
    ) {
        //Use context.getResources to enable TypedValue utility function to convert values to pixels.
        val r = mContext.resources

        //Set the tile size so the TileSystem tool can compute the ground resolution.
        TileSystem.setTileSize((256 * r.displayMetrics.density).toInt())

        // Stroke width of 1dp in pixels
        val strokeWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, r.displayMetrics)

        //Create a Location object based on the lat/lon we receive
        val loc = Location("")
        loc.latitude = new_lat
        loc.longitude = new_lon

        val latLng = LatLng(new_lat, new_lon)

        //The current zoom level of the map determines the tile resolution.
        val zoomLevel = googleMap.cameraPosition.zoom.toDouble()

        //Calculate meters per pixel for the given location
        val mpp = TileSystem.GroundResolution(loc.latitude, zoomLevel).toFloat()
        //Get radius of accuracy circle in pixels
        val radius = loc.accuracy / mpp

        //Add an accuracy circle overlay
        googleMap.addCircle(
            CircleOptions()
                .center(latLng)
                .radius(radius.toDouble())
                .fillColor(Color.parseColor("#1800ce5b"))
                .strokeColor(Color.parseColor("#8000ce5b"))
                .strokeWidth(strokeWidth)
        )

        // Marker rotation is the bearing in degrees, set directly without animation.
        driver_marker.position = latLng
        driver_marker.rotation = bearing
        // animateCamera keeps the current zoom and only recentres on the driver.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))

    }

    private fun checkDriverDistanceFromUserBeforeArriving(
        driverLatitude: Double,
        driverLongitude: Double
    ) {
        try {
            val lat1 = mPickUpLatitude
            val lng1 = mPickUpLongitude
            if (lat1 != 0.0 && lng1 != 0.0) {
                val dropLocation = Location("pickUpLocation")
                dropLocation.latitude = lat1
                dropLocation.longitude = lng1

                val driverLocation = Location("dropLocation")
                driverLocation.latitude = driverLatitude
                driverLocation.longitude = driverLongitude
                val distance = dropLocation.distanceTo(driverLocation)
                if (distance < 1500) {
                    showDriverNearByAlert()
                    mHasDriverNearbyAlertShown = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up the session, snackbar, Realm controllers, chat database and loader. It also clears
     * stored item data and the selected coupon, so opening this page discards any booking draft
     * that was still in progress.
     */
    private fun init() {
        // mSessionManager and db are lateinit, so any use before this line throws
        // UninitializedPropertyAccessException.
        mSessionManager = SessionManager(mContext!!)
        snackFlashBar = SnackFlashBar(mContext!!)
        realmControllerFewItems = FewItemsRealmController()
        realmFewItems = realmControllerFewItems?.getRealm()

        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()

        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()

        mSessionManager.clearItemAndEquipmentsDetailsAndHelperCount()   // clearing saved items just to make sure it's clear
        db = ChatDatabaseHelper(mContext!!)

        // The same loader dialog is dismissed by every response, failure and route callback, and
        // shown again for a retry.
        mLoader = Loader(mContext!!).create()
        mMenuIv = findViewById(R.id.imgMenuDots)

        mRideInfolnr = findViewById(R.id.view_track_page_item_info)
        mRideChatlnr = findViewById(R.id.activity_tracking_chat_view)
        mCancelRidelnr = findViewById(R.id.activity_tracking_cancel_view)

        mSessionManager.setmulitridestatus("1")

        // clearing items when this page is created
        realmControllerItemInfo?.clearAll()
        realmControllerFewItems?.clearAll()
        realmControllerHouseHolds?.clearAll()

        mSessionManager.setSelectedCouponCode("", "", "", "")

    }

    /**
     * Every listener is this activity; onClick tells the views apart by their ids.
     */
    private fun initializeOnClick() {
        mMenuIv?.setOnClickListener(this)
        mRideInfolnr.setOnClickListener(this)
        mRideChatlnr.setOnClickListener(this)
        mCancelRidelnr.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_track_page_current_loc).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.view_track_page_item_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activity_tracking_call_view).setOnClickListener(this)
    }

    fun rideAlertNotification(
        image: Int, title: String, message: String,
        buttonText: String, intent: Intent?, finish: Boolean = false
    ) {
        mAlertNotification = Dialog(mContext)
        mAlertNotification?.window
        mAlertNotification?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mAlertNotification?.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        mAlertNotification?.setContentView(R.layout.alert_common)
        mAlertNotification?.setCanceledOnTouchOutside(false)
        mAlertNotification?.setCancelable(false)
        mAlertNotification?.show()

        val ivIcon =
            mAlertNotification?.findViewById<ImageView>(R.id.alert_common_image_view_icon)
        val tvTitle = mAlertNotification?.findViewById<TextView>(R.id.alert_common_text_view_title)
        val tvMessage =
            mAlertNotification?.findViewById<TextView>(R.id.alert_common_text_view_message)
        val tvOkTxt = mAlertNotification?.findViewById<TextView>(R.id.alert_common_text_view_yes)

        ivIcon?.setImageResource(image)
        tvTitle?.text = title
        tvMessage?.text = message

        // if message is empty then making it gone
        if (message.isEmpty() && tvMessage != null) {
            tvMessage.visibility = View.GONE
        }

        tvOkTxt?.text = buttonText

        tvOkTxt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mAlertNotification?.dismiss()
            }
        })
    }

    /**
     * Called once the map is ready; it stores the map for the parse methods and the receiver and
     * then centres on the device's location. Tilt gestures are turned off while rotate and zoom
     * gestures stay on.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mGoogleMap = googleMap
        googleMap!!.uiSettings.isRotateGesturesEnabled = true
        googleMap.uiSettings.isZoomGesturesEnabled = true
        googleMap.uiSettings.isTiltGesturesEnabled = false
        googleMap.uiSettings.isCompassEnabled = true
        moveToCurrentLocation()
    }

    /**
     * getMapAsync returns at once; the map arrives later through onMapReady.
     */
    private fun initializeMap() {
        mMapFragment = supportFragmentManager
            .findFragmentById(R.id.activity_tracking_page_map) as SupportMapFragment
        mMapFragment?.getMapAsync(this)
    }

    /**
     * The launching intent must carry a "rideId" string; if the extras or that key are missing,
     * the !! throws during onCreate.
     */
    private fun getIntentValues(intent: Intent?) {
        if (intent != null) {
            mRideId = intent.extras!!.getString("rideId")!!
        }
    }

    /**
     * Dispatches by view id. The location button fits the drawn route when one exists and
     * otherwise the last stored bounds; the call button opens the dialer with the driver's number.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == mMenuIv?.id) {
            startActivity(Intent(mContext, BookingLandingActivity::class.java))
        } else if (id == R.id.activity_tracking_cancel_view) {
            cancelTripPage()
        } else if (id == R.id.activity_tracking_chat_view) {
            chatPage()
        } else if (id == findViewById<ImageView>(R.id.iv_track_page_current_loc).id) {
            // isRouteAvail is true only after a route request succeeded in a parse method or a
            // reroute.
            if (isRouteAvail) {
                mapRouteZoom()
            } else {
                mapMarkersZoom()
            }
        } else if (id == findViewById<LinearLayout>(R.id.view_track_page_item_info).id) {
            val intent = Intent(this, TripItemInfoActivity::class.java)
            // Passes the raw JSON of the last successful response; it is empty until the first one
            // arrives.
            intent.putExtra("response", mTrackUserResponse)
            startActivity(intent)
        } else if (id == findViewById<LinearLayout>(R.id.activity_tracking_call_view).id) {
            val intents = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only fills in the dialer and needs no CALL_PHONE permission; an empty
            // number opens the dialer with "tel:" and no digits.
            intents.setData(Uri.parse("tel:" + mDriverMobileNumber))
            startActivity(intents)
        }
    }

    /**
     * Opens chat with the booking id and driver details from the last parse, then clears the badge
     * and saves "0" so onResume keeps it hidden.
     */
    private fun chatPage() {
        val intent = Intent(mContext, ChatActivity::class.java)
        intent.putExtra("Ride_id", mRideId)
        intent.putExtra("drivername", Driver_Name)
        intent.putExtra("driverid", Driver_ID)
        intent.putExtra("driverimage", Driver_Image)
        startActivity(intent)

        val chatcount: CustomTextViewRegular = findViewById(R.id.chat_count_txt)
        chatcount.visibility = View.INVISIBLE
        mSessionManager.chatcount("0")
    }

    private fun sendTheMessage() {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("smsto:" + Uri.encode(mDriverMobileNumber))
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * From API 23 on, CALL_PHONE must be granted at runtime: without it this only asks for the
     * permission, and with it ACTION_CALL dials straight away. Any exception, such as no app
     * handling the call, is caught and printed.
     */
    private fun makeTheCall() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!checkCallPhonePermission()) {
                    requestPermissions()
                } else {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:" + mDriverMobileNumber)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:" + mDriverMobileNumber)
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requesting permission to the user
     *
     * @see makeTheCall
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CALL_PHONE),
            mCallPermissionRequestCode
        )
    }

    /**
     * Checks the call permission is granted or not
     *
     * @see makeTheCall
     */
    private fun checkCallPhonePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only RESULT_OK is handled: the call code calls makeTheCall again, and the cancel-page code
     * re-fetches details when a booking id is known.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mCallPermissionRequestCode) {
                makeTheCall()
            } else if (requestCode == mCancelTripRequestCode) {
                if (mRideId != "") {
                    getTrackingDetails(mRideId)
                }
            }
        }
    }

    private fun cancelTripPage() {
        val intent = Intent(mContext, CancelTripPage::class.java)
        intent.putExtra("rideId", mRideId)
        intent.putExtra("ride_status", mRideStatus)
        // The cancel page's result comes back under mCancelTripRequestCode.
        startActivityForResult(intent, mCancelTripRequestCode)
    }

    /*
    *  track user http request
    * */
    private fun getTrackingDetails(rideId: String) {
        if (FunUtils().isConnectedToInternet(mContext)) {
            getTrackingDetailsApi(rideId)
            val mOrderIdTv: CustomTextViewMedium = findViewById(R.id.tracking_id_header)
            // The header reads as the delivery_id string, ": " and then the id.
            mOrderIdTv?.text = getString(R.string.delivery_id) + ": " + rideId
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * TRACK USER BOOKING DETAILS
     * @param rideId - booking id
     * @see parseTrackingDetailsResponse
     */
    private fun getTrackingDetailsApi(rideId: String) {
        val getTrackingDetailParams = HashMap<String, String>()
        // The request reads the field mRideId, not the rideId parameter of the caller.
        getTrackingDetailParams["ride_id"] = mRideId
        Log.e("getTrackingDetailParams", getTrackingDetailParams.toString())
        apiCall = RetrofitInstance.getInstance().trackingDetailsApi(
            mSessionManager.getApiHeader(),
            getTrackingDetailParams
        )
        // Retrofit delivers both callbacks on the Android main thread, so they may touch views and
        // page fields directly.
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, mResponse: Response<ResponseBody>) {
                try {
                    // The retry budget is refreshed from the session on every response, successful
                    // or not, before the body is read.
                    mRetryCount = mSessionManager.getRetryCount()
                    mLoader?.dismiss()

                    // A non-successful HTTP status or an empty body only dismisses the loader; the
                    // page keeps its current content.
                    if (mResponse.isSuccessful && mResponse.body() != null) {
                        // string() reads the body stream, which can only be done once, so the text
                        // is kept for parsing and for the item info page.
                        mTrackUserResponse = mResponse.body()!!.string()
                        Log.e("getTrackingDetailRes", mTrackUserResponse)
                        val mResponseObj = JSONObject(mTrackUserResponse)

                        // Any response with an "is_dead" key shows the session-out toast, and
                        // nothing is parsed.
                        if (mResponseObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {

                            parseTrackingDetailsResponse(mResponseObj)
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Post-decrement means a budget of 2 gives two retries: 2 > 0 leaves 1, 1 > 0
                // leaves 0, and 0 > 0 gives up with -1. The count stays 0 until a first response
                // arrives, so a failure before any response is not retried, nor is a call this
                // page cancelled.
                if (!call.isCanceled && mRetryCount-- > 0) {
                    // A retry goes through getTrackingDetails, so the internet check runs again
                    // and an offline retry stops there.
                    mLoader?.show()
                    getTrackingDetails(mRideId)
                } else {
                    mLoader?.dismiss()
                    Log.e("getTrackingDetailError", "")
                }
            }

        })
    }

    /**
     * PARSING TRACK USER DETAILS
     * @param mResponseObj - track user http request response
     * @see getTrackingDetailsApi
     */
    private fun parseTrackingDetailsResponse(mResponseObj: JSONObject) {
        try {
            val status = mResponseObj.getString("status")
            if (status == "1") {
                val trackingResponse = Gson().fromJson(
                    mResponseObj.getJSONObject("response").toString(),
                    TrackingDetailsResponse::class.java
                )

                // A null disp_status or cancel_option throws here, and the catch leaves the page
                // exactly as it was.
                mRideStatusDisplay = trackingResponse.disp_status!!
                mCancelOption = trackingResponse.cancel_option!!

                if (trackingResponse.rideStatus.equals("Booked", true)) {
                    mRideStatus = trackingResponse.rideStatus!!
                    mRideType = mResponseObj.getJSONObject("response")
                        .getString("ride_type")

                    // "pool_id" is optional; without it, mPoolid keeps the value from an earlier
                    // response.
                    if (mResponseObj.getJSONObject("response")
                            .has("pool_id")
                    ) {
                        mPoolid = mResponseObj.getJSONObject("response")
                            .getString("pool_id")
                    }

                    // A missing "message" key throws JSONException, and the catch below ends the
                    // parse before the views change.
                    var message = mResponseObj.getJSONObject("response")
                        .getString("message")
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).text = message
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).visibility =
                        View.VISIBLE
                    findViewById<Group>(R.id.driver_info_group).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_tracking_chat_view).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.activity_tracking_call_view).visibility =
                        View.GONE
                } else if (trackingResponse.rideStatus.equals(
                        "confirmed",
                        true
                    )
                ) {
                    // This runs before mRideStatus is updated, so its showEta call uses the
                    // earlier status; the showEta at the end of this method redraws the line with
                    // the new one.
                    parseConfirmedStatusData(trackingResponse)
                    mRideStatus = trackingResponse.rideStatus!!

                    mRideType = mResponseObj.getJSONObject("response")
                        .getString("ride_type")

                    if (mResponseObj.getJSONObject("response")
                            .has("pool_id")
                    ) {
                        mPoolid = mResponseObj.getJSONObject("response")
                            .getString("pool_id")
                    }

                    // For a confirmed ride the driver profile and its phone number are required; a
                    // null throws, and the catch skips the rest of the parse.
                    val driverProfile = trackingResponse.driverProfile!!
                    mDriverMobileNumber = driverProfile.phoneNumber!!
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).text = " "
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).visibility =
                        View.GONE
                    findViewById<Group>(R.id.driver_info_group).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_tracking_chat_view).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_tracking_call_view).visibility =
                        View.VISIBLE
                } else {
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).text = " "
                    findViewById<CustomTextViewRegular>(R.id.tv_schedule_later).visibility =
                        View.GONE

                    findViewById<Group>(R.id.driver_info_group).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_tracking_chat_view).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_tracking_call_view).visibility =
                        View.VISIBLE

                    // Only a status equal to "Completed", ignoring case, passes this test; the
                    // rating page then opens on top, and this page goes on parsing and drawing.
                    if (!trackingResponse.rideStatus.equals("onride", true) &&
                        !trackingResponse.rideStatus.equals("ongoing", true) &&
                        trackingResponse.rideStatus.equals("Completed", true)
                    ) {

                        val ratingintent = Intent(mContext, RatingPage::class.java)
                        ratingintent.putExtra("rideId", mRideId)
                        startActivity(ratingintent)
                    }

                    mDriverMobileNumber = trackingResponse.driverProfile!!.phoneNumber!!
                    mRideStatus = trackingResponse.rideStatus!!

                    mRideType = mResponseObj.getJSONObject("response")
                        .getString("ride_type")

                    if (mResponseObj.getJSONObject("response")
                            .has("pool_id")
                    ) {
                        mPoolid = mResponseObj.getJSONObject("response")
                            .getString("pool_id")
                    }

                    parseOtherStatusData(trackingResponse)
                }

                if (mRideStatus == "Confirmed") {
                    mRideStatusDisplay = getString(R.string.approaching_pickup_location)
                } else if (mRideStatus == "Arrived") {
                    mRideStatusDisplay = getString(R.string.loading_items)
                } else if (mRideStatus == "Loaded") {
                    mRideStatusDisplay = getString(R.string.loading_items)
                } else if (mRideStatus == "Onride") {
                    mRideStatusDisplay = getString(R.string.shipping_your_items)
                } else if (mRideStatus == "Reached") {
                    mRideStatusDisplay = getString(R.string.shipping_your_items)
                } else if (mRideStatus == "Finished") {
                    mRideStatusDisplay = getString(R.string.shipping_your_items)
                } else if (mRideStatus == "Completed") {
                    mRideStatusDisplay = getString(R.string.shipping_your_items)
                } else if (mRideStatus == "Booked") {
                    mRideStatusDisplay = getString(R.string.delivery_scheduled)
                    findViewById<CustomTextViewMedium>(R.id.tv_track_page_ride_status).text =
                        mRideStatusDisplay
                } else if (mRideStatus == "Cancelled") {
                    // finish() does not return, so the lines after this ladder still update this
                    // page's views before it closes.
                    mRideStatusDisplay =
                        getString(R.string.tracking_page_cancellled_status_label)
                    db.clearTable(mRideId)
                    val intent = Intent(mContext, BookingLandingActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes every activity already in the task before
                    // the landing page starts, so back cannot return to tracking.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    mRideStatusDisplay =
                        getString(R.string.tracking_page_delivery_status_label)

                }


                // The status line always shows the server's disp_status, whatever the branch above
                // chose.
                mRideStatusDisplay = trackingResponse.disp_status!!

                if (mCancelOption == "0") {
                    mCancelRidelnr.visibility = View.GONE
                } else if (mCancelOption == "1") {
                    mCancelRidelnr.visibility = View.VISIBLE
                }
                showEta()

                // These lines need driverProfile for every status, Booked included; if it is null,
                // the catch skips the driver card.
                findViewById<CustomTextViewBold>(R.id.driver_title).text =
                    trackingResponse.driverProfile!!.driverName
                findViewById<CustomTextViewBold>(R.id.user_ratting_txt).text =
                    trackingResponse.driverProfile!!.driverReview
                findViewById<CustomTextViewRegular>(R.id.tv_track_page_vehicle_type).text =
                    trackingResponse.driverProfile!!.cabType
                findViewById<CustomTextViewRegular>(R.id.tv_track_page_vehicle_number).text =
                    trackingResponse.driverProfile!!.vehicleNumber
                // Loading with the application context ties the Glide request to the app and not
                // to this activity, so closing the page does not cancel it.
                Glide.with(applicationContext)
                    .load(trackingResponse.driverProfile!!.driverImage)
                    .into(findViewById<CircleImageView>(R.id.driver_icon))
            } else {
                // With a status other than "1", the "response" value is a message string, shown as
                // it is.
                Toast.makeText(
                    mContext,
                    mResponseObj.getString("response"),
                    Toast.LENGTH_SHORT
                )
                    .show()
                db.clearTable(mRideId)
                val intent = Intent(mContext, BookingLandingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used for statuses other than Booked and confirmed: it clears the map, reads pickup, drop and
     * driver positions, starts the car icon download, places a red drop marker, computes the
     * pickup-to-drop ETA and requests the pickup-to-drop route. Any null among the required
     * coordinates or the car icon URL throws here, and the caller's catch ends the parse.
     */
    private fun parseOtherStatusData(responseData: TrackingDetailsResponse) {
        // clear() also removes the car marker and the route; the icon task adds a new car marker,
        // and only a successful route callback draws a new line.
        mGoogleMap?.clear()
        val dropLatitude = responseData.drop?.latlong?.lat
        val dropLngitude = responseData.drop?.latlong?.lon
        Driver_Name = responseData.driverProfile?.driverName.toString()
        Driver_ID = responseData.driverProfile?.driverId.toString()
        Driver_Rideid = responseData.driverProfile?.rideId.toString()
        Driver_Image = responseData.driverProfile?.driverImage.toString()
        val driverLatitude = responseData.driverProfile?.driverLat?.toDouble()
        val driverLngitude = responseData.driverProfile?.driverLon?.toDouble()
        mDriverMarkerLatitude = driverLatitude!!
        mDriverMarkerLongitude = driverLngitude!!
        val sourceLatitude = responseData.pickup?.latlong?.lat
        val sourceLngitude = responseData.pickup?.latlong?.lon

        val mMapCar = responseData.driverProfile?.mapCar
        val loadDriverCarIconInBackGround = LoadDriverCarIconInBackGround()
        // mapCar is the car icon URL; a null throws before any marker is drawn.
        loadDriverCarIconInBackGround.execute(mMapCar!!)

        val source = Location("source")
        source.latitude = sourceLatitude!!
        source.longitude = sourceLngitude!!
        val destination = Location("destination")
        destination.latitude = dropLatitude!!
        destination.longitude = dropLngitude!!

        mPickUpLatitude = responseData.pickup?.latlong?.lat!!
        mPickUpLongitude = responseData.pickup?.latlong?.lon!!
        mDropLatitude = responseData.drop?.latlong?.lat!!
        mDropLongitude = responseData.drop?.latlong?.lon!!

        mGoogleMap?.addMarker(
            MarkerOptions().position(LatLng(dropLatitude, dropLngitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red))
        )
        val pickLocation = LatLng(sourceLatitude, sourceLngitude)
        val dropLocation = LatLng(dropLatitude, dropLngitude)
        // The result holds pieces split by "-": the first becomes eta_mins, the second and third
        // are the arrival time and the distance. For "a-b-c", eta_mins is "a"; fewer than three
        // pieces throw, and the caller's catch ends the parse.
        val eta_details: CharSequence = DistanceTimeCalculator.etacalculation(
            applicationContext, pickLocation,
            dropLocation
        )
        // dropLastWhile removes empty pieces left by a trailing "-" before the pieces are indexed.
        val time = eta_details.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        eta_mins = time[0]
        val arrivalTime = time[1]
        val distance = time[2]
        showEta()

        // On success it replaces the old route with a 4 px black dashed line and fits the camera
        // to pickup, drop, driver and every route point; on failure it fits the bounds stored
        // earlier.
        val routeCallback: MapRouteCallBack = object : MapRouteCallBack {
            override fun onRouteSuccess(polyLineCoordinates: ArrayList<LatLng>) {
                isRouteAvail = true
                if (polyLine != null) {
                    polyLine?.remove()
                }
                val polylineOptions = PolylineOptions()
                polylineOptions.addAll(polyLineCoordinates)
                polylineOptions.width(4f)
                polylineOptions.color(Color.BLACK)
                polylineOptions.pattern(
                    DashedPolyLine.PATTERN_POLYGON_ALPHA
                )
                polyLine = mGoogleMap?.addPolyline(polylineOptions)
                // A new builder each time, so bounds never keep points from a route that has been
                // replaced.
                wayPointsBuilder = LatLngBounds.Builder()
                wayPointsBuilder?.include(LatLng(sourceLatitude, sourceLngitude))
                wayPointsBuilder?.include(LatLng(dropLatitude, dropLngitude))
                wayPointsBuilder?.include(LatLng(driverLatitude, driverLngitude))
                for (wayPoint: LatLng in polyLineCoordinates) {
                    wayPointsBuilder?.include(wayPoint)
                }

                bounds = wayPointsBuilder?.build()
                // mapRouteZoom builds bounds from the builder filled just above.
                mapRouteZoom()
                mLoader?.dismiss()

            }

            override fun onRouteFailure(errorMessage: String) {
                Log.e("mapRouteError", errorMessage)
                isRouteAvail = false
                // With no route, the camera fits the stored bounds; if none were ever built, the
                // camera stays where it is.
                mapMarkersZoom()

                mLoader?.dismiss()
            }
        }

        val updatedRoute = MapRoute(mContext!!, routeCallback)
        // The route here runs from pickup to drop, passed as source and then destination.
        updatedRoute.getPolyLineCoordinates(mContext!!, source, destination)

    }

    /**
     * When the status is confirmed or booked, the route runs from the driver to the pickup point,
     * and the mPickUp and mDrop fields are set to those two points; otherwise it runs from pickup
     * to drop. It then places a green marker at the route's end, starts the car icon download,
     * computes the ETA over that leg and requests the route.
     */
    private fun parseConfirmedStatusData(responseData: TrackingDetailsResponse) {

        mGoogleMap?.clear()
        val dropLatitude: Double
        val dropLngitude: Double
        var sourceLatitude: Double
        var sourceLngitude: Double
        var driverLatititude: Double
        var driverLongitude: Double
        Driver_Name = responseData.driverProfile?.driverName.toString()
        Driver_ID = responseData.driverProfile?.driverId.toString()
        Driver_Rideid = responseData.driverProfile?.rideId.toString()
        Driver_Image = responseData.driverProfile?.driverImage.toString()
        if (responseData.rideStatus.equals("confirmed", true) ||
            responseData.rideStatus.equals("booked", true)
        ) {

            //        source - driver lat long
            //        destination - pickup lat long

            sourceLatitude = responseData.driverProfile!!.driverLat!!.toDouble()
            sourceLngitude = responseData.driverProfile!!.driverLon!!.toDouble()
            dropLatitude = responseData.pickup?.latlong?.lat!!
            dropLngitude = responseData.pickup?.latlong?.lon!!

            mPickUpLatitude = responseData.driverProfile!!.driverLat!!.toDouble()
            mPickUpLongitude = responseData.driverProfile!!.driverLon!!.toDouble()
            mDropLatitude = responseData.pickup?.latlong?.lat!!
            mDropLongitude = responseData.pickup?.latlong?.lon!!

        } else {

            //        source - pickup lat long
            //        destination - drop lat long

            sourceLatitude = responseData.pickup?.latlong?.lat!!
            sourceLngitude = responseData.pickup?.latlong?.lon!!
            dropLatitude = responseData.drop?.latlong?.lat!!
            dropLngitude = responseData.drop?.latlong?.lon!!

            mPickUpLatitude = responseData.pickup?.latlong?.lat!!
            mPickUpLongitude = responseData.pickup?.latlong?.lon!!
            mDropLatitude = responseData.drop?.latlong?.lat!!
            mDropLongitude = responseData.drop?.latlong?.lon!!

        }

        // The car marker always sits at the driver's position, whichever leg the route covers.
        driverLatititude = responseData.driverProfile!!.driverLat!!.toDouble()
        driverLongitude = responseData.driverProfile!!.driverLon!!.toDouble()
        mDriverMarkerLatitude = driverLatititude
        mDriverMarkerLongitude = driverLongitude

        val mMapCar = responseData.driverProfile?.mapCar
        val loadDriverCarIconInBackGround = LoadDriverCarIconInBackGround()
        loadDriverCarIconInBackGround.execute(mMapCar!!)

        val source = Location("source")
        source.latitude = sourceLatitude
        source.longitude = sourceLngitude
        val destination = Location("destination")
        destination.latitude = dropLatitude
        destination.longitude = dropLngitude


        // For a confirmed ride, mDrop holds the pickup point, so the green marker marks where the
        // driver is heading.
        mGoogleMap?.addMarker(
            MarkerOptions().position(LatLng(mDropLatitude, mDropLongitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_green))
        )

        // For a confirmed ride this ETA covers the driver's way to pickup, not the delivery
        // itself.
        val pickLocation = LatLng(mPickUpLatitude, mPickUpLongitude)
        val dropLocation = LatLng(mDropLatitude, mDropLongitude)
        val eta_details: CharSequence = DistanceTimeCalculator.etacalculation(
            applicationContext, pickLocation,
            dropLocation
        )
        val time = eta_details.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        eta_mins = time[0]
        val arrivalTime = time[1]
        val distance = time[2]
        showEta()

        val routeCallback: MapRouteCallBack = object : MapRouteCallBack {
            override fun onRouteSuccess(polyLineCoordinates: ArrayList<LatLng>) {
                isRouteAvail = true
                if (polyLine != null) {
                    polyLine?.remove()
                }
                val polylineOptions = PolylineOptions()
                polylineOptions.addAll(polyLineCoordinates)
                polylineOptions.width(4f)
                polylineOptions.color(Color.BLACK)
                polylineOptions.pattern(
                    DashedPolyLine.PATTERN_POLYGON_ALPHA
                )
                polyLine = mGoogleMap?.addPolyline(polylineOptions)
                wayPointsBuilder = LatLngBounds.Builder()
                wayPointsBuilder?.include(LatLng(sourceLatitude, sourceLngitude))
                wayPointsBuilder?.include(LatLng(dropLatitude, dropLngitude))
                // For a confirmed ride this is the same point as the source, so it adds nothing to
                // the bounds.
                wayPointsBuilder?.include(LatLng(driverLatititude, driverLongitude))

                for (wayPoint: LatLng in polyLineCoordinates) {
                    wayPointsBuilder?.include(wayPoint)
                }

                bounds = wayPointsBuilder?.build()
                mapRouteZoom()
                mLoader?.dismiss()

            }

            override fun onRouteFailure(errorMessage: String) {
                Log.e("mapRouteError", errorMessage)
                isRouteAvail = false
                mapMarkersZoom()

                mLoader?.dismiss()
            }
        }

        val updatedRoute = MapRoute(mContext!!, routeCallback)
        // The two locations are passed as destination and then source, the reverse of the order
        // parseOtherStatusData uses.
        updatedRoute.getPolyLineCoordinates(mContext!!, destination, source)
    }

    /**
     * Chooses the zoom used by the location button: true after any successful route build and
     * false after a failed one.
     */
    private var isRouteAvail = false

    /**
     * Fits the stored bounds into a box of 95% of the map view's width and 70% of its height, with
     * padding of 8% of the screen width; with no bounds it does nothing.
     */
    private fun mapMarkersZoom() {
        if (bounds != null) {
            val mapView = mMapFragment?.view
            val width = mapView!!.measuredWidth.toFloat()
            val height = mapView.measuredHeight.toFloat()
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenHeight = dm.heightPixels
            val screenWidth = dm.widthPixels
            // routeAreaWidth and routeAreaHeight are the width and height of the area the bounds
            // must fit. For a 1080 x 1600 px map they are 1026 x 1120. The last argument is 8%
            // of screen width, for example 86 px on a 1080 px screen.
            routeAreaHeight = (height * (percentageHeightRouteMap / 100)).toInt()
            routeAreaWidth = (width * (percentageWidthRouteMap / 100)).toInt()
            val updatedBounds = CameraUpdateFactory.newLatLngBounds(
                bounds,
                routeAreaWidth,
                routeAreaHeight,
                (screenWidth * 0.08).toInt()
            )
            mGoogleMap?.moveCamera(updatedBounds)
        }
    }

    /**
     * Rebuilds bounds from the route builder before fitting; with no builder, bounds become null
     * and the camera does not move. The padding is 5% of the screen width, for example 54 px on a
     * 1080 px screen.
     */
    private fun mapRouteZoom() {
        bounds = wayPointsBuilder?.build()

        if (bounds != null) {
            val mapView = mMapFragment?.view
            val width = mapView!!.measuredWidth.toFloat()
            val height = mapView.measuredHeight.toFloat()
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenHeight = dm.heightPixels
            val screenWidth = dm.widthPixels
            routeAreaHeight = (height * (percentageHeightRouteMap / 100)).toInt()
            routeAreaWidth = (width * (percentageWidthRouteMap / 100)).toInt()
            val updatedBounds = CameraUpdateFactory.newLatLngBounds(
                bounds,
                routeAreaWidth,
                routeAreaHeight,
                (screenWidth * 0.05).toInt()
            )
            mGoogleMap?.moveCamera(updatedBounds)
        }
    }

    /**
     * Only the exact values "Confirmed" and "Onride" show an ETA: with label X and ETA Y the text
     * is "X |  ETA: Y"; every other status shows the label alone.
     */
    private fun showEta() {
        if (mRideStatus == "Confirmed" || mRideStatus == "Onride") {
            findViewById<CustomTextViewMedium>(R.id.tv_track_page_ride_status).text =
                "$mRideStatusDisplay |  ETA: $eta_mins"
        } else {
            findViewById<CustomTextViewMedium>(R.id.tv_track_page_ride_status).text =
                mRideStatusDisplay
        }
    }

    /**
     * Rebuilds the route from the driver's reported position to the drop location
     * when the driver has moved off the current route
     */
    inner class RerouteAsyntask(val latitude: String?, val longitude: String?) :
        AsyncTask<String, Void, String>() {
        /**
         * Gives access to the enclosing page from code that receives the task object.
         */
        val trackingPage: TrackingPage get() = this@TrackingPage

        /**
         * Runs on a pool thread. It marks a rebuild as pending, asks MapRoute for a route between
         * the driver's reported position and the stored drop point, and returns an empty string
         * that nothing reads; drawing happens in the route callback.
         */
        override fun doInBackground(vararg params: String?): String {
            // Cleared before the request, so off-route updates that arrive while this rebuild is
            // pending start no new task.
            isRouteBuildSuccess = false
            val source = Location("source")
            // The coordinates were parsed once in the receiver, so these strings are valid numbers
            // here.
            source.latitude = latitude!!.toDouble()
            source.longitude = longitude!!.toDouble()
            val destination = Location("destination")
            destination.latitude = mDropLatitude
            destination.longitude = mDropLongitude
            val polyLineCallback: MapRouteCallBack = object : MapRouteCallBack {
                override fun onRouteSuccess(polyLineCoordinates: ArrayList<LatLng>) {
                    // drawing new route path here
                    isRouteAvail = true
                    if (polyLine != null) {
                        polyLine?.remove()
                    }
                    val polylineOptions = PolylineOptions()
                    polylineOptions.addAll(polyLineCoordinates)
                    polylineOptions.width(4f)
                    polylineOptions.color(Color.BLACK)
                    polylineOptions.pattern(DashedPolyLine.PATTERN_POLYGON_ALPHA)
                    polyLine = mGoogleMap?.addPolyline(polylineOptions)
                    // The new bounds cover only the driver's position, the drop point and the
                    // route, not the pickup.
                    wayPointsBuilder = LatLngBounds.Builder()

                    wayPointsBuilder!!.include(
                        LatLng(
                            this@RerouteAsyntask.latitude!!.toDouble(),
                            this@RerouteAsyntask.longitude!!.toDouble()
                        )
                    )
                    wayPointsBuilder!!.include(LatLng(mDropLatitude, mDropLongitude))

                    for (wayPoint: LatLng in polyLineCoordinates) {
                        wayPointsBuilder!!.include(wayPoint)
                    }

                    bounds = wayPointsBuilder?.build()

                    mapRouteZoom()
                    // Set only after the new line is drawn and the camera fitted, so a later
                    // off-route update is tested against the new route.
                    isRouteBuildSuccess = true
                }

                // A failed rebuild leaves the current polyline and camera unchanged, and lets the
                // next off-route update try again.
                override fun onRouteFailure(errorMessage: String) {
                    TrackingPageRerouteMapRouteCallback(this@RerouteAsyntask).onRouteFailure(errorMessage)
                }
            }
            val mapRoute = MapRoute(mContext!!, polyLineCallback)
            // Same argument order as parseConfirmedStatusData: destination first, then the
            // driver's position as the source.
            mapRoute.getPolyLineCoordinates(mContext!!, destination, source)
            return ""
        }
    }

    /**
     * Downloads the car icon from the given URL on a background thread, then on the main thread
     * replaces the car marker at the stored driver position with one using that icon.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadDriverCarIconInBackGround : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {
            try {
                // params[0] is the mapCar URL from the driver profile; only the first param is
                // read.
                val connection = URL(params[0]).openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // decodeStream returns null for data it cannot decode; the cast then throws, and
                // mDriverIconBitmap keeps whatever icon an earlier download stored.
                val myBitmap = BitmapFactory.decodeStream(input) as Bitmap
                mDriverIconBitmap = myBitmap
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        override fun onPostExecute(jsonStr: String) {

            // The old marker is removed first, so at most one car marker made here stays on the
            // map.
            mDriverCarMarker?.remove()
            try {
                // With no icon ever loaded, no car marker is added, and the receiver's location
                // updates are dropped until a later parse loads one.
                if (mDriverIconBitmap != null) {
                    mDriverCarMarker = mGoogleMap?.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(mDriverMarkerLatitude, mDriverMarkerLongitude)
                            )
                            .icon(BitmapDescriptorFactory.fromBitmap(mDriverIconBitmap))
                    )
                }
            } catch (e: Exception) {
                // If building the marker from the bitmap throws, the bundled placeholder car icon
                // is used at the same position.
                mDriverCarMarker = mGoogleMap?.addMarker(
                    MarkerOptions()
                        .position(LatLng(mDriverMarkerLatitude, mDriverMarkerLongitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_placeholder_car))
                )
            }
        }
    }

    /**
     * Animates the rotation of the marker towards the given rotation
     * @param marker to be rotated
     * @param toRotation of marker
     * @param map instance
     */
    fun rotateMarker(marker: Marker, toRotation: Float, map: GoogleMap) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val startRotation = marker.rotation
        val duration: Long = 1555

        val interpolator: Interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val rotation = t * toRotation + (1 - t) * startRotation
                marker.rotation = if (-rotation > 180) rotation + 360 else rotation
                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * super.onBackPressed already finishes the activity; when the page was opened with a
     * "fromXmpp" extra, the landing page is started as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Reads the intent that launched this activity, not one from a reload broadcast.
        if (intent.hasExtra("fromXmpp")) {
            val intent = Intent(mContext, BookingLandingActivity::class.java)
            startActivity(intent)
        } else {
            finish()
        }
    }

    @SuppressLint("MissingPermission")
    private fun moveToCurrentLocation() {
        airLocation = AirLocation(this, true, true, object : AirLocation.Callbacks {
            override fun onSuccess(location: Location) {

                val cameraPosition = CameraPosition.Builder()
                    .target(LatLng(location.latitude, location.longitude))      // Sets the center of the map to the current location
                    .zoom(16f)                   // Sets the zoom
                    .bearing(180f)                // Sets the orientation of the camera
                    .build()
                // moveCamera jumps without animation, and the ?. call does nothing if the map is
                // not set.
                mGoogleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            }

            override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                Log.e("air location on failed", "error fetching location")
            }

        })
    }
}
