/*
 * Intent extra keys, result Bundle keys and result codes shared by the geocoding service and its
 * callers.
 */
package com.ellavel.user.booking.selectaddress.utils

object ConstantsFetchAddress {

    private const val PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress"

    /**
     * Sent as the ResultReceiver resultCode; callers compare against these two values.
     */
    const val SUCCESS_RESULT = 0

    const val FAILURE_RESULT = 1

    const val RECEIVER = "$PACKAGE_NAME.RECEIVER"

    const val RESULT_DATA_KEY = "$PACKAGE_NAME.RESULT_DATA_KEY"

    const val RESULT_LAT_PICKUP_KEY = "$PACKAGE_NAME.RESULT_LAT_PICKUP_KEY"

    const val RESULT_LNG_PICKUP_KEY = "$PACKAGE_NAME.RESULT_LNG_PICKUP_KEY"

    const val LOCATION_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_DATA_EXTRA"
}
