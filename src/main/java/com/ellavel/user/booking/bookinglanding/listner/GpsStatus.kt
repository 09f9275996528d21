/*
 * Models GPS as enabled or disabled, each state carrying a string resource message with a default.
 */
package com.ellavel.user.booking.bookinglanding.listner

import androidx.annotation.StringRes
import com.ellavel.user.R

sealed class GpsStatus {
    data class Enabled(@StringRes val message: Int = R.string.gps_status_enabled) : GpsStatus()

    data class Disabled(@StringRes val message: Int = R.string.gps_status_disabled) : GpsStatus()
}
