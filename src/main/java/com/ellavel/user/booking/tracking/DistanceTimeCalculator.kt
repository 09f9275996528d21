/*
 * Estimates a driver's arrival from the straight-line distance between two points at a fixed
 * average speed. etacalculation returns one string that joins three parts with hyphens: the trip
 * duration text, the clock time of arrival, and the distance text, such as "7 Mins-10:12 AM-5 km".
 * The private helper adds the estimated seconds to the current time.
 */
package com.ellavel.user.booking.tracking

import android.content.Context
import android.location.Location

import com.google.android.gms.maps.model.LatLng

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

class DistanceTimeCalculator {
    companion object {
        fun etacalculation(context: Context, start_latlng: LatLng, end_latlng: LatLng): String {
            var etaTime = ""
            val startPoint = Location("start_location")
            val endPoint = Location("end_location")

            startPoint.latitude = start_latlng.latitude
            startPoint.longitude = start_latlng.longitude
            endPoint.latitude = end_latlng.latitude
            endPoint.longitude = end_latlng.longitude

            // distanceTo gives metres along the earth's surface, not road distance, so dividing by
            // 1000 gives km.
            val distanceBetweenPointsInKm = startPoint.distanceTo(endPoint) / 1000

            //Treat average speed as 40 km/h, i.e. km per minute
            val avgSpeedKmPerMin = 0.6666666666666666
            // For example, 5 km / 0.6667 gives 7.5 minutes.
            val timeEstimateInMins = distanceBetweenPointsInKm / avgSpeedKmPerMin


            val driverDropTime = estimatedTimeToReach(timeEstimateInMins * 60.0)

            // Under 1 km the distance shows as rounded metres, so 0.4567 km becomes "457 m".
            // Otherwise up to two decimals are shown, so 3.456 becomes "3.46 km", using the
            // default locale's separator.
            val distance = if (distanceBetweenPointsInKm < 1) {
                Math.round(distanceBetweenPointsInKm * 1000).toString() + " m"
            } else {
                val decimalFormat = DecimalFormat("#.##")
                decimalFormat.format(distanceBetweenPointsInKm).toString() + " km"
            }

            // toInt truncates, so 7.5 minutes becomes 7.
            val driverEtaTime = timeEstimateInMins.toInt()

            // Both 0 and 1 show "1 Min", so a very short trip never reads as zero.
            if (driverEtaTime.toString() == "0" || driverEtaTime.toString() == "1") {
                etaTime = "1 Min"
            } else {
                if (driverEtaTime.toString().toInt() <= 60) {
                    etaTime = driverEtaTime.toString() + " Mins"
                } else if (driverEtaTime.toString().toInt() > 60) {
                    // For example, 125 minutes gives 2.0833…, which splits into "2" and "0833…".
                    // Then 0.0833 × 60 rounds to 5, giving "2:5 Hrs" with no zero padding.
                    val hoursParts = (driverEtaTime.toString().toInt() / 60.0).toString().split(".")
                    val before = hoursParts[0]
                    val after = hoursParts[1]
                    val hoursFraction = "0.$after"
                    etaTime = "$before:${(hoursFraction.toDouble() * 60.0).roundToInt()} Hrs"
                }
            }
            return "$etaTime-$driverDropTime-$distance"
        }

        private fun estimatedTimeToReach(etaSecs: Double): String {
            // This uses a 12-hour clock with AM/PM. Formatting and then parsing the current time
            // drops the seconds, so 450 s added to 10:05 AM gives 10:12 AM.
            val sdf = SimpleDateFormat("hh:mm aa")
            val currentTime = sdf.format(Date())
            val dt = sdf.parse(currentTime)
            val c = Calendar.getInstance()
            c.time = dt
            c.add(Calendar.SECOND, etaSecs.toInt())
            return sdf.format(c.time)
        }
    }
}
