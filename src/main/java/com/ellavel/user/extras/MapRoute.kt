package com.ellavel.user.extras

import android.app.Activity
import android.location.Location
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * MapRoute class
 *
 * Used to get the polyline coordinates of a route from the google direction api and pass them to the callback.
 *
 */
class MapRoute(var mContext: Activity,var mMapRouteCallback:MapRouteCallBack) {

    private var mSessionManager: SessionManager? = null
    init {
        // Each new instance restarts key rotation at the first key, and apiKeyPosition lives in
        // the companion, so every instance shares one position.
        apiKeyPosition = 0
    }
    companion object {
        var apiKeyPosition: Int = 0
    }

    /**
     * Used to get the google direction api keys from session manager
     */
    fun getDirectionApiKeys(position: Int): String {
        mSessionManager = SessionManager(mContext)

        // The list holds only the place-search key, so position 0 returns it and any higher
        // position returns "expired".
        val dirKey = ArrayList<String>().run {
            this.add(mSessionManager?.getPlaceSearchKey() ?: throw NullPointerException())
            this
        }
        return if (position < dirKey.size) {
            dirKey[position]
        } else {
            "expired"
        }
    }

    /**
     * Used to get the polyline coordinates between source and destination and pass them to the callback
     */
    fun getPolyLineCoordinates(context: Activity, source: Location, destination: Location) {
        val polyLineCoordinatesList: ArrayList<LatLng> = ArrayList()

        // The position moves on only when a key is over its query limit. With the one key, that
        // retry asks for position 1 and ends in the "expired" branch.
        val key = getDirectionApiKeys(apiKeyPosition)
        // The "expired" sentinel means every key position has been used, so failure is reported
        // without any request.
        if (key != "expired") {
            val routeUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                    source.latitude + "," + source.longitude + "&destination=" + destination.latitude + "," +
                    destination.longitude + "&sensor=false&key=" + key
            val polyLineCall: Call<ResponseBody> = RetrofitInstance.getInstance().getPolyLineCoordinatesApi(routeUrl)
            polyLineCall.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            try {
                                val jsonObject = JSONObject(it.string())
                                // Only the first route and its first leg are read. Its steps are
                                // appended in order, so the points run from source to destination.
                                // Any other status is reported as a failure.
                                if (jsonObject["status"] == "OK") {
                                    val routeArray = jsonObject.getJSONArray("routes")
                                    val route = routeArray.getJSONObject(0)
                                    val routeLegs = route.getJSONArray("legs")
                                    val leg = routeLegs.getJSONObject(0)
                                    val stepsArray = leg.getJSONArray("steps")
                                    for (i in 0 until stepsArray.length()) {
                                        val points = stepsArray.getJSONObject(i).getJSONObject("polyline").getString("points")
                                        polyLineCoordinatesList.addAll(decodePoly(points))
                                    }
                                    mMapRouteCallback.onRouteSuccess(polyLineCoordinatesList)
                                } else if(jsonObject["status"] == "OVER_QUERY_LIMIT") {
                                    // Retry with the next api key
                                    apiKeyPosition++
                                    getPolyLineCoordinates(context, source, destination)
                                } else {
                                    mMapRouteCallback.onRouteFailure(jsonObject.getString("status"))
                                }
                            } catch (jsonException: Exception) {
                                // Parse errors, such as an empty routes array or a missing key,
                                // are only printed and invoke no callback.
                                jsonException.printStackTrace()
                            }
                        }
                    }
                }
                // Only transport failures or cancellation arrive here. HTTP error responses go to
                // onResponse instead.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("polyLineError", "" + t.localizedMessage)
                    mMapRouteCallback.onRouteFailure("retrofitError")
                }
            })

        } else {
            mMapRouteCallback.onRouteFailure("All Google Api keys expired ")
        }
    }

    /**
     * Used to decode the encoded polyline string from the google direction api response into coordinates.
     */
    private fun decodePoly(encoded: String): List<LatLng> {
        // In an encoded polyline, each value is a zigzag-encoded signed delta split into 5-bit
        // chunks, low chunk first. Each character is offset by 63, and bit 0x20 means more chunks
        // follow. Deltas accumulate from point to point.
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        // Each point consumes one lat group and then one lng group. A string that ends inside a
        // group throws StringIndexOutOfBoundsException.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // For example, '@' (64) gives b = 1, which has no continuation bit, so result is
                // 1.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The low bit is the sign. An odd result is inverted after the shift, so result 1
            // gives (1 shr 1).inv() = -1.
            val dlat = if(result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng

            // Values are in units of 1e-5 degrees, so an accumulated lat of 3850000 becomes 38.5.
            val p = LatLng(lat.toDouble() / 1E5, lng.toDouble() / 1E5)
            poly.add(p)
        }
        return poly
    }
}
