package com.ellavel.user.booking.bookinglanding.view

import android.view.View

/** Sets the Button's OnClickListener to neutral*/
internal object BottomSheetAlertSingleNoOpListener : View.OnClickListener {
    /**
     * Stateless, so one shared object can be attached to any button.
     */
    override fun onClick(view: View?) = Unit // no-op

}
