package com.ellavel.user.network.retrofit

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's address is the setting "ellavel.backend.url" (a JVM system property), read on every
 * call; without it the server the code names is used. When the setting is given, requests for the
 * Google and Facebook hosts go to that same address, with their own path and query.
 */
object RetrofitInstance {

    private const val backendUrlSetting = "ellavel.backend.url"
    private const val defaultBaseUrl = "http://203.0.113.10/"
    private const val googleBaseUrl = "https://maps.googleapis.com/maps/api/"
    private val outsideHosts = listOf("maps.googleapis.com", "graph.facebook.com")

    private var retrofit: Retrofit? = null
    private var googleRetrofit: Retrofit? = null
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .addInterceptor { chain -> chain.proceed(toBackend(chain.request())) }
            .build()
    // Callbacks run on the main thread, as Retrofit does on a phone.
    private val mainThreadExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

    private fun baseUrl(): String {
        val url = System.getProperty(backendUrlSetting) ?: defaultBaseUrl
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun toBackend(request: Request): Request {
        val backend = HttpUrl.parse(System.getProperty(backendUrlSetting) ?: return request)
        if (backend == null || request.url().host() !in outsideHosts)
            return request
        val url = request.url().newBuilder()
                .scheme(backend.scheme())
                .host(backend.host())
                .port(backend.port())
                .build()
        return request.newBuilder().url(url).build()
    }

    fun getInstance(): RetrofitInterface {
        val baseUrl = baseUrl()
        if (retrofit == null || retrofit!!.baseUrl().toString() != baseUrl)
            retrofit = build(baseUrl)
        return retrofit!!.create(RetrofitInterface::class.java)
    }

    val googleInstance: RetrofitInterface
        get() {
            if (googleRetrofit == null)
                googleRetrofit = build(googleBaseUrl)
            return googleRetrofit!!.create(RetrofitInterface::class.java)
        }

    private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .callbackExecutor(mainThreadExecutor)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()

    /**
     * Default links, used when the app info has none.
     */
    fun getTermsAndServiceUrl(): String = baseUrl() + "terms-and-conditions"

    fun getPrivacyPolicyUrl(): String = baseUrl() + "privacy-policy"
}
