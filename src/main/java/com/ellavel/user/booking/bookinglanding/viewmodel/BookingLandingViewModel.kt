/*
 * Holds one GpsStatusListener built from the application, so the same instance survives
 * configuration changes of the booking landing screen.
 */
package com.ellavel.user.booking.bookinglanding.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ellavel.user.booking.bookinglanding.listner.GpsStatusListener

class BookingLandingViewModel(application: Application) : AndroidViewModel(application) {

    // Declare GpsStatusListener
    val gpsStatusLiveData = GpsStatusListener(application)

}
