/*
 * Declares two POST calls under one fixed path: one writes a body under a given id, the other
 * sends a search body, and both return the raw response.
 */
package com.ellavel.user.retrofit

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ElasticRetrofitInterface {

    /**
     * The id argument fills the {id} segment of the path.
     */
    @POST("/miwhipdemo/drivers_demo/{id}")
    fun miWhipElasticDbInsertQuery(@Path("id") id: String ,@Body params: RequestBody): Call<ResponseBody>

    @POST("/miwhipdemo/drivers_demo/_search")
    fun miWhipElasticDbSearchQuery(@Body params: RequestBody): Call<ResponseBody>

}
