package com.ellavel.user.Utils

object Constants {

    /**
     * Largest size of one of the few items, in the area unit of the app info (inches by default):
     * what fits the cargo space of a delivery van.
     */
    const val ITEM_FRAGMENT_LENGTH_MAX = 96.0
    const val ITEM_FRAGMENT_WIDTH_MAX = 60.0
    const val ITEM_FRAGMENT_HEIGHT_MAX = 60.0

    /**
     * Metres the driver may be away from the drawn route before the tracking page rebuilds it.
     */
    const val CURRENT_ROUTE_AWAY_TOLERANCE = 50.0
}
