/*
 * Click handler that opens the item info screen with a fade transition. It tags the launch with an
 * extra naming the booking landing page as its source. Two seconds later it asks the activity to
 * close its bottom sheet alert.
 */
package com.ellavel.user.booking.bookinglanding.view

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.View
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity

/**
 * Opens the item info page from the bottom sheet alert and closes the alert shortly after.
 * */
internal class BottomSheetAlertClickListener(private val activity: BookingLandingActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the launch happens only when the activity's requestPermission()
            // returns true; otherwise nothing happens and the alert stays open.
            if (activity.requestPermission()) {
                val intent = Intent(activity.mContext!!, ItemInfoActivity::class.java)
                intent.putExtra("intent_from_page", "booking_landing_page")
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // The close is posted to a Handler bound to the clicking thread's looper, so it
                // runs 2000 ms later while the new screen is already in front.
                Handler().postDelayed({ activity.closeBottomSheetAlert() }, 2000)
            }
        } else {
            // Below API 23 the same launch and delayed close run without the permission check.
            val intent = Intent(activity.mContext!!, ItemInfoActivity::class.java)
            intent.putExtra("intent_from_page", "booking_landing_page")
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            Handler().postDelayed({ activity.closeBottomSheetAlert() }, 2000)
        }
    }

}
