/*
 * Builds two fixed JSON request bodies and sends them asynchronously through the shared Retrofit
 * interface from ElasticRetrofitInstance, one as a geo-distance search and one as a record insert.
 * Each method logs a start marker, wraps the JSON string as an application/json RequestBody,
 * enqueues the call and logs an end marker. Because enqueue returns at once, the end marker is
 * logged before any response arrives. Responses and failures only reach the log, and nothing is
 * returned to callers.
 */
package com.ellavel.elasticdb

import android.util.Log

import com.ellavel.user.retrofit.ElasticRetrofitInstance

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Queries {

    fun searchQuery(
    ) {
        // With 5_000, the string template below yields "5000m" for the geo_distance distance.
        val distance = 5_000
        val latitude = 13.030109
        val longitude = 80.203049
        Log.e("miWhipElasticDbSearch", "start")
        // geo_distance filter around the given point, distance in metres
        val query =
            "{\"query\":{\"bool\":{\"must\":{\"match_all\":{}},\"filter\":{\"geo_distance\":{\"distance\":\"$distance" + "m" + "\",\"geo_loc\":{\"lat\":$latitude,\"lon\":$longitude}}}}}}"
        val body = RequestBody.create(MediaType.parse("application/json"), query)
        Log.e("ElsticDbSearchParams", query)
        val interFace = ElasticRetrofitInstance.instance
        // Enqueue runs the request off the calling thread, and onResponse or onFailure runs later.
        interFace.miWhipElasticDbSearchQuery(
            body
        ).enqueue(object : Callback<ResponseBody> {
            // Fires on transport errors such as no connection, not on HTTP error codes.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("ElsticDbSearchUrlErr", "error")
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                try {

                    // body() is null for non-success status codes. string() reads the whole
                    // stream, can throw an IOException mid-read, and can be called only once.
                    Log.e("ElsticDbSearchRes", response.body()?.string())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e("ElsticDbSearchError", "error")
                }

            }
        })
        // Runs right after enqueue, before either callback.
        Log.e("miWhipElasticDbSearch", "end")
    }

    fun insertQuery(
    ) {
        var name: String = "a"
        var phNumber: String = "123456"
        var email: String = "a@a.a"
        Log.e("miWhipElasticDbInsert", "start")

        // Values are inserted without escaping, so they must not contain quotes or other
        // characters that JSON requires escaped.
        val query =
            "{\"name\":\"$name\",\"email\":\"$email\",\"mobile_no\":\"$phNumber\"}"
        val body = RequestBody.create(MediaType.parse("application/json"), query)
        Log.e("ElsticDbInsertParams", query)
        val interFace = ElasticRetrofitInstance.instance
        interFace.miWhipElasticDbInsertQuery(
            "2",
            body
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("ElsticDbInsertUrlErr", "error")
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                try {

                    // Same handling as the search response: only a success status carries a body
                    // to log.
                    Log.e("ElsticDbInsertResponse", response.body()?.string())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e("ElsticDbInsertError", "error")
                }

            }
        })
        Log.e("miWhipElasticDbSInsert", "end")
    }

}
