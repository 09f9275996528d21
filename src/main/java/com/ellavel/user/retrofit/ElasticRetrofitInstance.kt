/*
 * Lazily builds one Retrofit client with Gson conversion and a 90-second connect timeout, then
 * serves ElasticRetrofitInterface proxies from it.
 */
package com.ellavel.user.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ElasticRetrofitInstance {

    private var retrofit: Retrofit? = null
    /**
     * Read once at object initialization; a system property with this name overrides the default.
     */
    private var baseUrl = System.getProperty("ellavel.backend.url", "http://203.0.113.10:9200")
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .build()

    val instance: ElasticRetrofitInterface get() {
        if (retrofit == null)
            retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build()
        // Each read of instance creates a new proxy, while the Retrofit object is reused.
        return retrofit!!.create(ElasticRetrofitInterface::class.java)
    }
}
