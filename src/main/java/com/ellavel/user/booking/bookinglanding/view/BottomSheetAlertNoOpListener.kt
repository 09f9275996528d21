package com.ellavel.user.booking.bookinglanding.view

import android.view.View

/** Click listener for the bottom sheet alert that does nothing. */
internal object BottomSheetAlertNoOpListener : View.OnClickListener {
    /**
     * Clicks are consumed with no effect; one shared instance serves every view.
     */
    override fun onClick(view: View?) = Unit // no-op

}
