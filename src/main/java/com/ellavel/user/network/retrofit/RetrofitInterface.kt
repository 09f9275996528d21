/*
 * Declares the HTTP calls as a Retrofit interface: RetrofitInstance turns it into a proxy, and
 * each method only builds a Call<ResponseBody>, sending nothing until execute() or enqueue() is
 * called on it. The api/v1 calls resolve against the base URL that getInstance() takes from the
 * ellavel.backend.url setting. Replies stay unparsed, so callers read the text and parse the JSON
 * themselves.
 */
package com.ellavel.user.network.retrofit

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's own backend: every call is a form POST to "api/v1/<method name>" carrying the session
 * headers (SessionManager.getApiHeader()) and the caller's params. The Google and Facebook calls
 * take the full URL the caller builds.
 */
interface RetrofitInterface {

    // start-up and location

    @FormUrlEncoded
    @POST("api/v1/appInfoApi")
    fun appInfoApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Paths have no leading slash, so they are appended to the base path: with a base path of
     * /app/ this goes to /app/api/v1/updateUserLocationApi, whereas "/api/v1/..." would drop
     * /app/.
     */
    @FormUrlEncoded
    @POST("api/v1/updateUserLocationApi")
    fun updateUserLocationApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/appAvailabilityStatusApi")
    fun appAvailabilityStatusApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // sign-in

    @FormUrlEncoded
    @POST("api/v1/getSocialValidateApi")
    fun getSocialValidateApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Each map entry becomes one form field, URL-encoded by Retrofit; a HashMap holds a key only
     * once, so a field can't repeat.
     */
    @FormUrlEncoded
    @POST("api/v1/resendOtpApi")
    fun resendOtpApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * A null key or value in either map makes the request fail with IllegalArgumentException
     * before anything is sent: execute() throws it, and enqueue() passes it to onFailure.
     */
    @FormUrlEncoded
    @POST("api/v1/loginUserApi")
    fun loginUserApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * A non-2xx reply still arrives as a Response through onResponse, with body() null and the
     * content in errorBody(); only I/O failures reach onFailure.
     */
    @FormUrlEncoded
    @POST("api/v1/otpBlockUpdateApi")
    fun otpBlockUpdateApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * With enqueue(), callbacks run on the main thread through the executor RetrofitInstance sets,
     * so they can update views directly.
     */
    @FormUrlEncoded
    @POST("api/v1/submitOtpApi")
    fun submitOtpApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Header values must be printable ASCII: OkHttp rejects a control or non-ASCII character, e.g.
     * an accented letter, with IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("api/v1/loginSocialApi")
    fun loginSocialApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * The connect timeout is 90 seconds (RetrofitInstance); read and write keep OkHttp's 10-second
     * defaults.
     */
    @FormUrlEncoded
    @POST("api/v1/signOutApi")
    fun signOutApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // profile

    @FormUrlEncoded
    @POST("api/v1/updatePhoneNumberApi")
    fun updatePhoneNumberApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Form values are percent-encoded as UTF-8, so non-ASCII text is fine in a field, unlike in a
     * header.
     */
    @FormUrlEncoded
    @POST("api/v1/updateUserNameApi")
    fun updateUserNameApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/userProfileDetailsApi")
    fun userProfileDetailsApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @Multipart
    @POST("api/v1/uploadProfilePictureApi")
    fun uploadProfilePictureApi(@HeaderMap header: HashMap<String, String>, @Part("user_id") userId: RequestBody, @Part image: MultipartBody.Part): Call<ResponseBody>

    // booking

    @FormUrlEncoded
    @POST("api/v1/getOnlinedetails")
    fun getOnlinedetails(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/equipmentListApi")
    fun equipmentListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/helperSuggestionApi")
    fun helperSuggestionApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * Cancelling the Call, e.g. when the screen closes, still calls onFailure, with an
     * IOException, rather than no callback at all.
     */
    @FormUrlEncoded
    @POST("api/v1/getEstimateApi")
    fun getEstimateApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * A Call run twice throws IllegalStateException ("Already executed"); a retry needs clone() or
     * a new call to this method.
     */
    @FormUrlEncoded
    @POST("api/v1/bookingMakeApi")
    fun bookingMakeApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/retryTripApi")
    fun retryTripApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/cancelTripApi")
    fun cancelTripApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // tracking, chat and cancelling

    @FormUrlEncoded
    @POST("api/v1/trackingDetailsApi")
    fun trackingDetailsApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * The maps are read when the request is built at execute() or enqueue(), so changing them
     * after this method returns but before the call runs changes what is sent.
     */
    @FormUrlEncoded
    @POST("api/v1/requestAdditionalStatusApi")
    fun requestAdditionalStatusApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/ChaturlApi")
    fun ChaturlApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/cancelReasonsListApi")
    fun cancelReasonsListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/submitCancelReasonApi")
    fun submitCancelReasonApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // rating

    @FormUrlEncoded
    @POST("api/v1/getReviewOptionsApi")
    fun getReviewOptionsApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * ResponseBody.string() decodes with the charset in the reply's Content-Type, UTF-8 when none
     * is given, and works only once because it closes the body.
     */
    @FormUrlEncoded
    @POST("api/v1/submitRatingApi")
    fun submitRatingApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // payment

    @FormUrlEncoded
    @POST("api/v1/paymentlistApi")
    fun paymentlistApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/paymentCardAddApi")
    fun paymentCardAddApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/paymentCardDeleteApi")
    fun paymentCardDeleteApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/paymentPaypalDeleteApi")
    fun paymentPaypalDeleteApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/paymentMethodUpdateApi")
    fun paymentMethodUpdateApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/paymentMethodUpdateTripApi")
    fun paymentMethodUpdateTripApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/connectBrainTreeApi")
    fun connectBrainTreeApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/checkBrainTreeAccountApi")
    fun checkBrainTreeAccountApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // favourites

    @FormUrlEncoded
    @POST("api/v1/saveFavouritesListApi")
    fun saveFavouritesListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/editFavouritesListApi")
    fun editFavouritesListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    /**
     * string() loads the whole reply into memory; byteStream() reads a large one in pieces
     * instead.
     */
    @FormUrlEncoded
    @POST("api/v1/retrieveFavouritesListApi")
    fun retrieveFavouritesListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/removeFavouritesListApi")
    fun removeFavouritesListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // menu

    @FormUrlEncoded
    @POST("api/v1/bookingHistoryListApi")
    fun bookingHistoryListApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/tripDetailsApi")
    fun tripDetailsApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/addTipApi")
    fun addTipApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/sendMailInvoiceApi")
    fun sendMailInvoiceApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/sendFeedbackApi")
    fun sendFeedbackApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/invitesGetApi")
    fun invitesGetApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/promocodeGetApi")
    fun promocodeGetApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/promocodeAddApi")
    fun promocodeAddApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/updateLanguageApi")
    fun updateLanguageApi(@HeaderMap header: HashMap<String, String>, @FieldMap params: HashMap<String, String>): Call<ResponseBody>

    // Google and Facebook, called with the full URL

    @GET
    fun getPolyLineCoordinatesApi(@Url url: String): Call<ResponseBody>

    @GET
    fun getRouteList(@Url url: String): Call<ResponseBody>

    /**
     * Overloaded with the place-details getAddressList below; Kotlin picks by argument list, one
     * String for this one and two for that one.
     */
    @GET
    fun getAddressList(@Url url: String): Call<ResponseBody>

    /**
     * Place details of one place id, on the Google instance.
     */
    @GET("place/details/json")
    fun getAddressList(@Query("key") key: String, @Query("placeid") placeId: String): Call<ResponseBody>

    /**
     * When the ellavel.backend.url setting is given, the RetrofitInstance interceptor sends a
     * Google or Facebook host URL passed here to the backend's scheme, host and port, keeping its
     * path and query.
     */
    @GET
    fun getFacebookLoginApi(@Url url: String): Call<ResponseBody>

}
