package com.ellavel.user.booking.tracking

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import com.google.android.gms.maps.model.Marker

/**
 * Turns the marker from startRotation to toRotation over duration ms, re-posting itself every 16 ms.
 */
class RotateMarkerRunnable(private val start: Long,
                           private val interpolator: LinearInterpolator,
                           private val duration: Long,
                           private val toRotation: Float,
                           private val startRotation: Float,
                           private val marker: Marker,
                           private val handler: Handler) : Runnable {
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

        //calculate rotation
        val rot = t * toRotation + (1 - t) * startRotation
        // A rot below -180 is wrapped by a full turn, so -270 becomes 90.
        marker.setRotation(if (-rot > 180) rot + 360 else rot)

        //animation not finished yet
        if (t < 1.0) handler.postDelayed(this, 16)
    }

}
