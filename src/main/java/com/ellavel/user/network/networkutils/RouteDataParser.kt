/*
 * Walks routes, then legs, then steps, decoding each step's polyline and appending its points to
 * that route's single list, so leg and step boundaries are lost.
 */
package com.ellavel.user.network.networkutils

import android.content.Context
import com.google.maps.android.PolyUtil
import org.json.JSONObject

/**
 * Reads a Google Directions response into one list of points per route, each point a map of
 * "lat" and "lng" as text.
 */
class RouteDataParser {

    /**
     * A missing key throws JSONException from the getters; an empty "routes" array gives an empty
     * list.
     */
    fun parse(jObject: JSONObject, context: Context): List<List<HashMap<String, String>>> {
        val routes = ArrayList<List<HashMap<String, String>>>()
        val jRoutes = jObject.getJSONArray("routes")
        for (i in 0 until jRoutes.length()) {
            val path = ArrayList<HashMap<String, String>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")
            for (j in 0 until jLegs.length()) {
                val jSteps = jLegs.getJSONObject(j).getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    val polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")
                    for (point in PolyUtil.decode(polyline)) {
                        val hm = HashMap<String, String>()
                        // Double.toString writes values under 0.001 in E notation, e.g. 0.0001 as
                        // "1.0E-4", which Double parsing reads back.
                        hm["lat"] = point.latitude.toString()
                        hm["lng"] = point.longitude.toString()
                        path.add(hm)
                    }
                }
            }
            routes.add(path)
        }
        return routes
    }
}
