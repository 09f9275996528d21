/*
 * Asks for location permission, tries to get a device position, and in every completed path opens
 * BookingLandingActivity while finishing itself. A tap on the next image starts
 * getLocationPermissions, which either reads a location at once or asks for FINE and COARSE
 * together; onRequestPermissionsResult then reads a location or moves straight on.
 * getDeviceLocation uses the cached fix when there is one; otherwise initLocationUpdate checks
 * location settings and starts one-second, high-accuracy updates from the fused client, and
 * onConnected adds a second stream once mGoogleApiClient connects. Whichever source delivers first
 * stores latitudetosend and longitudetosend and calls intentToMainPage.
 */
package com.ellavel.user.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.session.SessionManager

class LocationPermissionActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that links the requestPermissions calls to the check in
     * onRequestPermissionsResult.
     */
    private val mLocationPermissionCode = 999
    /**
     * Stays 0.0 unless a location source reports before navigation; longitudetosend is set
     * alongside it.
     */
    var latitudetosend = 0.0
    var longitudetosend = 0.0
    private var mSessionManager: SessionManager? = null
    private lateinit var mContext: Activity
    /**
     * Request code for the settings resolution dialog, matched again in onActivityResult.
     */
    val mLocationEnableRequestCode = 110
    /**
     * Built by initLocationCallBack and registered with mFusedLocationClient in
     * initLocationUpdate; it unregisters itself on its first result.
     */
    private var mLocationCallback: LocationCallback? = null
    /**
     * Assigned only in initLocationUpdate, so it is null until live updates have been requested.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Built once in onCreate and never replaced; the later !! uses depend on onCreate having run
     * first.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Written by the getLastLocation calls made while the client is not connected.
     */
    private var mLocation: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loacation_permission)
        mContext = this
        intilizeall()
        // Only built here, not connected; connect is called from initLocationUpdate,
        // onConnectionFailed and onActivityResult, so onConnected can only follow one of those.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()

        // Nothing is requested until the user taps, so the screen can show its explanation first.
        findViewById<ImageView>(R.id.iv_location_permission_next).setOnClickListener {
            getLocationPermissions()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is swallowed on this screen
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reporting the key as handled stops the default back handling from closing the
            // activity.
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    /**
     * Creates the SessionManager lazily; the null check keeps the one instance across the onCreate
     * and onResume calls.
     */
    fun intilizeall() {
        if (mSessionManager == null) {
            mSessionManager = SessionManager(applicationContext)
        }
    }

    override fun onResume() {
        super.onResume()
        intilizeall()
    }

    private fun getLocationPermissions() {
        // COARSE is checked first, then FINE; only when both are granted does it read a location
        // directly. For example, COARSE granted with FINE denied still leads to a request for
        // both.
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                // No callback is prepared here, because getDeviceLocation builds one itself when
                // there is no cached fix.
                getDeviceLocation(mContext)
            } else {
                ActivityCompat.requestPermissions(
                    mContext,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    mLocationPermissionCode
                )
            }
        } else {
            ActivityCompat.requestPermissions(
                mContext,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                mLocationPermissionCode
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored.
        if (requestCode == mLocationPermissionCode) {
            // Indexes 0 and 1 follow the order of the request array, FINE then COARSE. Both must
            // be granted, and any denial (or an interrupted request, with no entries) still moves
            // on to the landing page, with no coordinates.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                // The callback must exist before getDeviceLocation runs, because a missing cached fix
                // leads to initLocationUpdate, which registers mLocationCallback.
                initLocationCallBack()
                getDeviceLocation(mContext)
            } else {
                intentToMainPage()
            }
        }
    }

    /**
     * Its only callers run after both permissions are confirmed. Only the success listener is
     * attached: a non-null cached fix navigates at once, and a null one starts live updates.
     */
    @SuppressLint("MissingPermission")
    private fun getDeviceLocation(context: Activity) {
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location : Location? ->
                if (location != null) {
                    latitudetosend = location.latitude
                    longitudetosend = location.longitude
                    intentToMainPage()
                } else {
                    initLocationCallBack()
                    initLocationUpdate()
                }
            }
    }

    /**
     * Same cached-fix read as getDeviceLocation, but a null fix does nothing and the screen stays
     * where it is.
     */
    @SuppressLint("MissingPermission")
    private fun skipPermission(context: Activity) {
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location : Location? ->
                if (location != null) {
                    latitudetosend = location.latitude
                    longitudetosend = location.longitude
                    intentToMainPage()
                }
            }
    }

    private fun initLocationCallBack() {
        // Each call replaces the previous object, so requestLocationUpdates registers whichever
        // callback was built most recently.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    return
                }
                // A null result returns early; a non-null one is walked location by location,
                // unregistering the callback before storing coordinates and navigating.
                for (location in locationResult.locations) {
                    Log.e(
                        "LocationCalBacklocation",
                        location.latitude.toString() + "," + location.longitude
                    )
                    // Guards against a result arriving before mFusedLocationClient has been
                    // assigned.
                    if (mFusedLocationClient != null) {
                        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
                    }
                    latitudetosend = location.latitude
                    longitudetosend = location.longitude
                    intentToMainPage()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun initLocationUpdate() {
        // Asks for a fix every 1000 ms at high accuracy; onConnected builds an identical request
        // for the second stream.
        val mLocationRequest: LocationRequest = LocationRequest()
        mLocationRequest.interval = 1000
        mLocationRequest.fastestInterval = 1000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
        // Always show the dialog for enabling location settings
        builder.setAlwaysShow(true)
        // The settings check goes through mGoogleApiClient. Its callback acts only on
        // RESOLUTION_REQUIRED, and the updates below are requested whatever the check returns.
        val result: PendingResult<LocationSettingsResult> =
            LocationServices.SettingsApi.checkLocationSettings(
                mGoogleApiClient,
                builder.build()
            )
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(settingsResult: LocationSettingsResult) {
                val status: Status = settingsResult.status
                // Settings can be fixed by the user through a dialog
                if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // The user's answer to this dialog comes back in onActivityResult with
                    // mLocationEnableRequestCode.
                    status.startResolutionForResult(mContext, mLocationEnableRequestCode)
                }
            }
        })

        if (!mGoogleApiClient!!.isConnected()) {
            mLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient)
        }
        // Connecting leads to onConnected, which starts the second update stream.
        if (!mGoogleApiClient!!.isConnected()) {
            mGoogleApiClient?.connect()
        }
        mFusedLocationClient =
            LocationServices.getFusedLocationProviderClient(this)
        mFusedLocationClient?.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                null
            )
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        // Guards against a state change before the callback runs.
        if (mGoogleApiClient!!.isConnected()) {
            val mLocationRequest: LocationRequest = LocationRequest()
            mLocationRequest.interval = 1000
            mLocationRequest.fastestInterval = 1000
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // This listener stays registered until the activity finishes; its result is ignored
            // once isFinishing is true.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest
            ) { location ->
                // Updates keep coming every second (and the callback above may have moved on
                // first), so only a location while this screen is not finishing moves on.
                if (location != null && !isFinishing) {
                    latitudetosend = location.getLatitude()
                    longitudetosend = location.getLongitude()
                    intentToMainPage()
                }
            }
        }
    }

    /**
     * A suspended connection is ignored, and nothing reconnects it here.
     */
    override fun onConnectionSuspended(i: Int) {}

    /**
     * Can be reached from the cached fix, either update stream, a denied permission, or a
     * cancelled settings dialog.
     */
    fun intentToMainPage() {
        val i = Intent(
            this,
            BookingLandingActivity::class.java
        )
        // NEW_TASK with CLEAR_TASK starts the landing page as the root of a fresh task and clears
        // this activity and anything below it from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        // finish ends this screen even though the flags have already cleared the task.
        finish()
    }

    @SuppressLint("MissingPermission")
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (!mGoogleApiClient!!.isConnected()) {
            mLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient)
            mGoogleApiClient?.connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnects mGoogleApiClient, which also ends the stream that onConnected registered
        // through it.
        if (mGoogleApiClient!!.isConnected()) {
            mGoogleApiClient?.disconnect()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from the settings dialog connects the client so that onConnected can start
        // updates; the fused client's own request was already made in initLocationUpdate.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mLocationEnableRequestCode) {
                if (!mGoogleApiClient!!.isConnected()) {
                    mLocation = LocationServices.FusedLocationApi
                        .getLastLocation(mGoogleApiClient)
                    mGoogleApiClient?.connect()
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == mLocationEnableRequestCode) {
                // Declining to turn on location still moves on, with whatever coordinates are
                // stored, which may be 0.0.
                intentToMainPage()
            }
        }
    }
}
