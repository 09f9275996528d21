/*
 * Reverse-geocodes a Location passed in an Intent into one address and reports it back through a
 * ResultReceiver. onHandleIntent reads the receiver and location extras, asks Geocoder for at most
 * one match, and joins that address's lines with newlines. deliverResultToReceiver packs the
 * message, latitude and longitude into a Bundle keyed by ConstantsFetchAddress. The receiver field
 * is set at the start of each request and must be set before any delivery, because delivery reads
 * it rather than taking it as a parameter. Every failure path sends FAILURE_RESULT with 0.0
 * coordinates.
 */
package com.ellavel.user.booking.selectaddress.backgroundservices

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import com.ellavel.user.R
import com.ellavel.user.booking.selectaddress.utils.ConstantsFetchAddress
import java.io.IOException
import java.util.Locale

class FetchAddressIntentService : IntentService("FetchAddress") {

    private val TAG: String = "FetchAddressService"

    /**
     * Kept as a field so deliverResultToReceiver can reach it; it is overwritten by each handled
     * intent.
     */
    private var receiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        var errorMessage = ""

        // Get the receiver passed to this service through an extra.
        receiver = intent?.getParcelableExtra(ConstantsFetchAddress.RECEIVER)

        // With no receiver there is nowhere to report, so the request ends with only a log entry.
        if (intent == null || receiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.")
            return
        }

        // Get the location passed to this service through an extra.
        val location = intent.getParcelableExtra<Location>(
            ConstantsFetchAddress.LOCATION_DATA_EXTRA
        )
        if (location == null) {
            errorMessage = getString(R.string.error)
            Log.wtf(TAG, errorMessage)
            deliverResultToReceiver(ConstantsFetchAddress.FAILURE_RESULT, errorMessage,0.0,0.0)
            return
        }

        // Starts empty so that either caught exception below ends in the empty-list failure
        // branch.
        var addresses: List<Address> = emptyList()

        val geocoder = Geocoder(this, Locale.getDefault())

        try {
            addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                // Get just a single address.
                1)
        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.error)
            Log.e(TAG, errorMessage, ioException)
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.error)
            Log.e(TAG, "$errorMessage. " +
                    "Latitude = ${location.latitude}" +
                    " , Longitude = " +
                    "${location.longitude}", illegalArgumentException)
        }

        // Handle case where no address was found.
        if (addresses.isEmpty()) {
            // errorMessage is already set when an exception was caught, so this only fills it for
            // a lookup that succeeded with zero matches.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.error)
                Log.e(TAG, errorMessage)
            }
            deliverResultToReceiver(ConstantsFetchAddress.FAILURE_RESULT, errorMessage,0.0,0.0)
        } else {
            val address = addresses[0]

            // Fetch the address lines using getAddressLine
            // and join them with line breaks.
            val addressFragments = with(address) {
                (0..maxAddressLineIndex).map { getAddressLine(it) }
            }

            Log.i(TAG, getString(R.string.error))
            deliverResultToReceiver(ConstantsFetchAddress.SUCCESS_RESULT,
                addressFragments.joinToString(separator = "\n"),location.latitude,location.longitude)
        }
    }

    /**
     * Coordinates travel as strings, not doubles, so receivers must parse them; failures send
     * "0.0" for both.
     */
    private fun deliverResultToReceiver(resultCode: Int, message: String, lat: Double, lng: Double) {
        val bundle = Bundle().apply {
            putString(ConstantsFetchAddress.RESULT_DATA_KEY, message)
            putString(ConstantsFetchAddress.RESULT_LAT_PICKUP_KEY, lat.toString())
            putString(ConstantsFetchAddress.RESULT_LNG_PICKUP_KEY, lng.toString())
        }
        receiver?.send(resultCode, bundle)
    }


}
