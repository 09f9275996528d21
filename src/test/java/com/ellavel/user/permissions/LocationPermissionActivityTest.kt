/*
 * Checks the location permission screen. The answer helper taps next, confirms that the system
 * permission dialog was asked for fine and coarse location, and then delivers a granted, denied or
 * empty result. Every outcome must end on the home map, started as a new cleared task while this
 * screen finishes. Only a grant also waits for a location fix before moving on.
 */
package com.ellavel.user.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LocationPermissionActivityTest : AppTest() {

    private val asked = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Taps next and answers the permission request as the user does. */
    private fun answer(granted: Boolean, interrupted: Boolean = false): LocationPermissionActivity {
        val screen = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.iv_location_permission_next).performClick()
        // The system's permission dialog opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)
        val request = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(asked, request.requestedPermissions)
        // Granting on the application too keeps later permission checks in line with the result
        // delivered below.
        if (granted) shadowOf(app).grantPermissions(*asked)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // An interrupted request delivers no entries.
        screen.onRequestPermissionsResult(request.requestCode, asked, if (interrupted) IntArray(0) else intArrayOf(result, result))
        return screen
    }

    private fun assertOnTheHomeMap(screen: LocationPermissionActivity) {
        var next: Intent? = null
        // The lambda stores the intent in next while it checks, because nextStartedActivity takes
        // the intent out of the queue and can't be read twice.
        waitUntil("home map") { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(BookingLandingActivity::class.java.name, next!!.component!!.className)
        // The flags are compared for equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next!!.flags)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun grantedWaitsForAFixThenGoesOnToTheHomeMap() {
        val screen = answer(granted = true)
        // Once all pending main-thread work has run, nothing has started yet: a grant alone is not
        // enough without a fix.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 34.05; longitude = -118.24; time = System.currentTimeMillis() })
        assertOnTheHomeMap(screen)
        // The latitude kept for sending is the one from the simulated fix, 34.05.
        assertEquals(34.05, screen.latitudetosend, 1e-9)
    }

    @Test
    fun deniedStillGoesOnToTheHomeMap() {
        assertOnTheHomeMap(answer(granted = false))
    }

    @Test
    fun anInterruptedRequestStillGoesOnToTheHomeMap() {
        assertOnTheHomeMap(answer(granted = false, interrupted = true))
    }
}
