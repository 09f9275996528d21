package com.ellavel.user.booking.bookinglanding.listner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

/**
 * Emits whether the GPS provider is on: the current state as soon as it is observed, then each
 * time the location providers change, while it has an active observer.
 */
class GpsStatusListener(private val context: Context) : LiveData<GpsStatus>() {

    private val gpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = checkGpsAndReact()
    }

    override fun onActive() = registerReceiver()

    override fun onInactive() = unregisterReceiver()

    private fun checkGpsAndReact() {
        value = if (isLocationEnabled()) GpsStatus.Enabled() else GpsStatus.Disabled()
    }

    private fun isLocationEnabled() = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)

    private fun registerReceiver() {
        checkGpsAndReact()
        context.registerReceiver(gpsSwitchStateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    private fun unregisterReceiver() = context.unregisterReceiver(gpsSwitchStateReceiver)
}
