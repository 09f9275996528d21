/*
 * Runs server requests away from the caller's screen. Each intent names an operation in its
 * "api_name" extra, and onHandleIntent reads that operation's extras and passes them to a private
 * method that builds a string map, enqueues a Retrofit call and reports back through
 * GlobalEventBus. Most operations post an IntentServiceResult holding either the raw response body
 * or the literal "failed", tagged with the operation name; the payment list is first written to
 * the Realm store and the session, and the helper suggestion reply is also saved in the session. A
 * "route_api" intent instead builds a directions URL, parses the reply in ParserTask and posts an
 * IntentServiceRouteResult with a polyline, camera bounds and points. SessionManager and the Realm
 * controllers are rebuilt for every intent, while apiCall, api_name, responsetosend and
 * mRetryCount are shared by every pending callback.
 */
package com.ellavel.user.network

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.os.AsyncTask
import android.os.IBinder
import android.util.Base64
import android.util.Log
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.realmdb.realmodel.FewItemsRealmModel
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.network.eventbus.GlobalEventBus
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.network.eventbus.IntentServiceRouteResult
import com.ellavel.user.network.networkutils.RouteDataParser
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import io.realm.Realm

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiHitIntentService : IntentService("ApiHit") {
    /**
     * Holds only the most recently enqueued request; each request method overwrites it, so an
     * earlier call is reachable only through its own callback.
     */
    private var apiCall: Call<ResponseBody>? = null
    /**
     * Rebuilt from applicationContext at the start of each intent; supplies the user id, the API
     * header passed to every request, the retry count and the stored payment and promo values.
     */
    private var mSessionManager: SessionManager? = null
    /**
     * Each controller and its Realm are created again for every intent on the IntentService worker
     * thread. bookingMakeApi and getEstimateApi read item, few-items and households data through
     * them synchronously inside onHandleIntent, on that same thread, since a Realm instance is
     * tied to the thread that opened it.
     */
    var realmControllerHouseHolds: HouseHoldsRealmController? = null
    var realmHouseHolds: Realm? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realmItemInfo: Realm? = null
    var realmControllerFewItems: FewItemsRealmController? = null
    var realmFewItems: Realm? = null


    /**
     * Set only by a "route_api" intent; reading either before the first route request throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    lateinit var destinationLatLng: LatLng
    lateinit var sourceLatLng: LatLng
    /**
     * One counter shared by all calls: onResponse reloads it from the session in every request
     * method except fetchRouteUrl, and every onFailure decrements it. A failure therefore sees the
     * value left by the latest response of whichever request came back last.
     */
    private var mRetryCount = 0
    /**
     * Recreated in onHandleIntent and again in parsePaymentList, which clears and refills the
     * stored payment methods through it.
     */
    var realmControllerPaymentMethod: PaymentMethodsRealmController? = null
    var realmPaymentMethod: Realm? = null
    /**
     * Replaced by a new empty list on each route request.
     */
    var routeLatLngArray: ArrayList<String>? = null
    /**
     * Recreated at the start of each intent and cleared again for a route request; getRouteApiUrl
     * turns its entries, in order, into pass-through waypoints.
     */
    lateinit var waypoints_array:ArrayList<LatLng>
    lateinit var waypointsLatLng: LatLng
    /**
     * Starts as "failed" and is overwritten only by a successful response without "is_dead".
     * Failure paths post the literal "failed", not what it holds.
     */
    var responsetosend = "failed"
    /**
     * Reassigned by every intent. Each request method keeps its own copy for its callbacks, which
     * may run after a newer intent has been handled.
     */
    var api_name = ""

    /**
     * Binding is not supported: a bindService call that reaches this method gets
     * UnsupportedOperationException, so requests must arrive as started intents carrying an
     * "api_name" extra.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. It prepares
     * shared state, then compares "api_name" exactly and case-sensitively with each known name; a
     * missing extra or an unknown name opens the controllers and does nothing else, so no event is
     * posted. Each request method only enqueues its call, so this method returns before any
     * response arrives, and IntentService may stop itself while callbacks are still pending.
     */
    override fun onHandleIntent(intent: Intent?) {


        waypoints_array= ArrayList()
        mSessionManager = SessionManager(applicationContext)

        // All four controllers are opened before dispatch, whatever the operation, so even a
        // request that uses none of them opens their Realms.
        realmControllerPaymentMethod = PaymentMethodsRealmController()
        realmPaymentMethod = realmControllerPaymentMethod?.realm
        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()
        realmControllerFewItems = FewItemsRealmController()
        realmFewItems = realmControllerFewItems?.getRealm()
        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()
        // The intent must be non-null, or the !! throws; after that, each branch reads only the
        // extras of the name it matched.
        if (intent!!.hasExtra("api_name")) {
            // Stored in a field; each request method copies it when the call is enqueued.
            api_name = intent.getStringExtra("api_name")
            if (api_name.equals("route_api")) {
                waypoints_array.clear()
                val source_lat = intent.getStringExtra("source_lat")
                val source_lng = intent.getStringExtra("source_lng")
                val destination_lat = intent.getStringExtra("destination_lat")
                val destination_lng = intent.getStringExtra("destination_lng")
                routeLatLngArray=ArrayList()

                sourceLatLng = LatLng(source_lat.toDouble(), source_lng.toDouble())
                destinationLatLng = LatLng(destination_lat.toDouble(), destination_lng.toDouble())

                // The URL is built from the two points and the current waypoints and then
                // enqueued; the result comes back later through ParserTask.
                fetchRouteUrl(getRouteApiUrl(sourceLatLng, destinationLatLng))


            }
            else if (api_name.equals("payment_list_api")) {
                // The session details map must contain "userId"; the !! throws otherwise and the
                // request is never sent. The same holds for every branch below that reads it this
                // way.
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                paymentlistApi(userId!!)
            }
            else if (api_name.equals("update_payment_type_api")) {
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                val type = intent.getStringExtra("type")
                val payment_code = intent.getStringExtra("payment_code")
                paymentUpdateApi(userId,type,payment_code)
            }
            else if (api_name.equals("update_payment_trip_api")) {
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                val type = intent.getStringExtra("type")
                val payment_code = intent.getStringExtra("payment_code")
                val ride_id = intent.getStringExtra("ride_id")
                paymentUpdateTripApi(userId,type,payment_code,ride_id)
            }
            else if (api_name.equals("payment_card_add_api")) {
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                // card_info is sent Base64-encoded by paymentCardAddApi, not as given.
                val card_info = intent.getStringExtra("card_info")
                paymentCardAddApi(userId,card_info)
            }
            else if (api_name.equals("payment_delete_api")) {
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                // Both delete operations send deleted_id under the key "card_id"; they differ only
                // in the endpoint they call.
                val deleted_id = intent.getStringExtra("deleted_id")
                paymentCardDeleteApi(userId,deleted_id)
            }
            else if (api_name.equals("payment_Paypal_delete_api")) {
                val userId: String = mSessionManager!!.getUserDetails()["userId"]!!
                val deleted_id = intent.getStringExtra("deleted_id")
                paymentPaypalDeleteApi(userId,deleted_id)
            }
            else if (api_name.equals("get_estimate_api")) {
                val user_id: String = mSessionManager!!.getUserDetails()["userId"]!!
                // Only pickup_address is checked with !! here; the other estimate extras are
                // passed on to getEstimateApi as they are.
                val pickup_address = intent.getStringExtra("pickup_address")!!
                val drop_address = intent.getStringExtra("drop_address")
                val pickup_lat = intent.getStringExtra("pickup_lat")
                val pickup_lng = intent.getStringExtra("pickup_lng")
                val drop_lat = intent.getStringExtra("drop_lat")
                val drop_lng = intent.getStringExtra("drop_lng")
                val item = intent.getStringExtra("item")
                val room_count = intent.getStringExtra("room_count")
                val cubic_capacity = intent.getStringExtra("cubic_capacity")
                val helper_count = intent.getStringExtra("helper_count")
                val action = intent.getStringExtra("action")
                // The estimate also carries every stored few-items row from Realm, whatever the
                // "item" extra says.
                getEstimateApi(user_id,pickup_address,drop_address,pickup_lat,pickup_lng,drop_lat,drop_lng,
                    item,room_count,cubic_capacity,helper_count,action)
            }

            else if (api_name.equals("helper_suggestion_api")) {
                // Takes no extras; the request map is empty.
                getHelperSuggestionApi()
            }
            else if (api_name.equals("booking_make_api")) {
                // These extras cover only delivery type, timing and category; addresses,
                // coordinates, items and amounts come from the Realm records and the session
                // inside bookingMakeApi.
                val delivery_type = intent.getStringExtra("delivery_type")
                val pickup_date = intent.getStringExtra("pickup_date")
                val pickup_time = intent.getStringExtra("pickup_time")
                val travel_time = intent.getStringExtra("travel_time")
                val distance_cal = intent.getStringExtra("distance_cal")
                val load_mins = intent.getStringExtra("load_mins")
                val unload_mins = intent.getStringExtra("unload_mins")
                val category = intent.getStringExtra("category")
                bookingMakeApi(delivery_type,pickup_date,pickup_time,travel_time,distance_cal,load_mins,unload_mins,category)
            }
            else if (api_name.equals("online_drivers_api")) {
                // The point comes from the "pickup_lat" and "pickup_lon" extras and is sent as
                // "lat" and "lon".
                val lat = intent.getStringExtra("pickup_lat")!!
                val lng = intent.getStringExtra("pickup_lon")
                onlineDriversApi(lat,lng)
            }
            else if (api_name.equals("set_language_api")) {
                val language = intent.getStringExtra("language")
                setLanguageApi(language)
            }
            else if (api_name.equals("invites_get_api")) {
                invitesGetApi()
            }
            else if (api_name.equals("promo_get_api")) {
                promoGetApi()
            }
            else if (api_name.equals("promo_get_add_api")) {
                val promo_code = intent.getStringExtra("promo_code")
                promoCodeAddApi(promo_code)
            }

            else if (api_name.equals("list_equipment_api")) {
                equipmentListApi()
            }




        }

    }

    /**
     * Asks for the equipment list for the session user and posts the raw body. Its callbacks
     * follow the pattern most request methods below repeat: a successful response whose body
     * parses as a JSON object without "is_dead" is posted as is; a body with "is_dead" shows the
     * session-out toast and posts nothing; an HTTP error or null body posts nothing; a parse error
     * or network failure posts "failed". Every event carries code -1, so subscribers tell success
     * from failure only by the "failed" text.
     */
    private fun equipmentListApi() {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = mSessionManager!!.getUserId()
        apiCall = RetrofitInstance.getInstance().equipmentListApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // Reloaded on every response, successful or not, before the status check.
                    mRetryCount = mSessionManager!!.getRetryCount()
                    // There is no else branch: an HTTP error status or a missing body leaves
                    // subscribers without any event for this call.
                    if (response.isSuccessful && response.body() != null) {
                        // string() consumes the body, so the text is read once and reused for both
                        // the check and the event.
                        val result = response.body()?.string()
                        // JSONObject throws JSONException when the body is not a JSON object. The
                        // catch below then posts "failed" instead of the body.
                        val jsonObject = JSONObject(result)
                        // Only the presence of the key matters: {"is_dead":0} still counts as a
                        // dead session.
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Catches a non-JSON body and also any exception thrown while posting inside
                    // the try, and reports both as "failed".
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Network failure is reported as "failed".
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }

    /**
     * Fetches the session user's invites; the request map and response handling match
     * equipmentListApi, with events tagged by the api name copied when the call was made.
     */
    private fun invitesGetApi() {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = mSessionManager!!.getUserId()
        apiCall = RetrofitInstance.getInstance().invitesGetApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }

    /**
     * Fetches the session user's promo codes through promocodeGetApi; responses are handled as in
     * equipmentListApi.
     */
    private fun promoGetApi() {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = mSessionManager!!.getUserId()
        apiCall = RetrofitInstance.getInstance().promocodeGetApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }

    /**
     * Sends the entered code under "promo_code" with the session user id. Whatever the body says
     * about the code, it is posted as is, because only transport errors, parse errors and
     * "is_dead" change what is posted.
     */
    private fun promoCodeAddApi(promocode:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = mSessionManager!!.getUserId()
        requestBody["promo_code"] = promocode
        apiCall = RetrofitInstance.getInstance().promocodeAddApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }

    /**
     * Sends the language code, the user id under the key "id" and the fixed user_type "user"; the
     * body is posted as in equipmentListApi.
     */
    private fun setLanguageApi(lang:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["lang_code"] = lang
        requestBody["user_type"] = "user"
        requestBody["id"] = mSessionManager!!.getUserId()
        apiCall = RetrofitInstance.getInstance().updateLanguageApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }

    /**
     * Asks for online drivers near the pickup point. Unlike most methods it keeps no copy of
     * api_name: every event is tagged with the literal "online_drivers_api", so the tag cannot
     * differ from the name that started the request.
     */
    private fun onlineDriversApi(lat:String,lng:String) {
        val requestBody = HashMap<String, String>()
        requestBody["lat"] = lat
        requestBody["lon"] = lng
        requestBody["user_id"] = mSessionManager!!.getUserId()

        apiCall = RetrofitInstance.getInstance().getOnlinedetails(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if (!jsonObject.has("is_dead")) {
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, "online_drivers_api"))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", "online_drivers_api"))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", "online_drivers_api"))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }


    /**
     * Builds the booking request from three sources: the intent's delivery type, timing and
     * category values; the single item-info record plus the few-items or households rows stored in
     * Realm; and the session's user, payment and promo values. All map building runs synchronously
     * on the worker thread, so a missing required value throws here, before anything is enqueued,
     * and no event is posted. The response is handled as in equipmentListApi.
     */
    private fun bookingMakeApi(
        delivery_type:String,
        pickup_date:String,
        pickup_time:String,
        travel_time:String,
        distance_cal:String,
        load_mins:String,
        unload_mins:String,
        category:String
    ) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        // Every itemInfoModel field read below with !! must be non-null; a null one throws
        // NullPointerException.
        val itemInfoModel = realmControllerItemInfo!!.itemInfo
        val fewItems = realmControllerFewItems!!.getFewItems()
        val houseHoldsRealmModels = realmControllerHouseHolds!!.getHouseHolds()
        // String.valueOf turns a missing map value into the text "null", so the request still goes
        // out, with user_id set to "null".
        requestBody["user_id"] = java.lang.String.valueOf(mSessionManager!!.getUserDetails().get("userId"))
        requestBody["pickup"] = itemInfoModel.pick_address!!
        requestBody["pickup_lat"] = itemInfoModel.pickup_lat!!
        requestBody["pickup_lon"] = itemInfoModel.pickup_lng!!
        requestBody["drop_loc"] = itemInfoModel.drop_address!!
        requestBody["drop_lat"] = itemInfoModel.drop_lat!!
        requestBody["drop_lon"] = itemInfoModel.drop_lng!!
        // The same conversion applies here and to payment_type: a null payment id or type is sent
        // as the text "null".
        requestBody["payment_code"] = java.lang.String.valueOf(mSessionManager!!.paymentId)
        requestBody["payment_type"] = java.lang.String.valueOf(mSessionManager!!.getPaymentType())
        requestBody["no_of_helper"] = itemInfoModel.helpers_count!!
        requestBody["cubic_capacity"] = itemInfoModel.cubic_capacity!!
        requestBody["type"] = delivery_type
        requestBody["pickup_date"] = pickup_date
        requestBody["pickup_time"] = pickup_time

        // Fixed values: code, ride_id and booked_by are empty, try is "1", and both platform and
        // booking_source are "android".
        requestBody["code"] = ""
        requestBody["try"] = "1"
        requestBody["ride_id"] = ""
        requestBody["platform"] = "android"
        requestBody["booking_source"] = "android"
        requestBody["booked_by"] = ""
        requestBody["item_type"] = itemInfoModel.item_type!!
        // estimation_amount and max_amount both carry est_max_amount; min_amount carries
        // est_min_amount.
        requestBody["estimation_amount"] = itemInfoModel.est_max_amount!!
        requestBody["min_amount"] = itemInfoModel.est_min_amount!!
        requestBody["max_amount"] = itemInfoModel.est_max_amount!!
        requestBody["est_distance"] = itemInfoModel.est_distance!!
        // promo_id follows the same String.valueOf rule, so a null coupon id is sent as "null".
        requestBody["promo_id"] = java.lang.String.valueOf(mSessionManager?.getCouponCodeId())
        requestBody["travel_time"] = travel_time
        requestBody["distance_cal"] = distance_cal
        requestBody["load_mins"] = load_mins
        requestBody["unload_mins"] = unload_mins
        requestBody["category"] = category

        // Only the exact value "normal" selects the few-items rows; any other item_type, including
        // another letter case, uses the households rows.
        if (itemInfoModel.item_type.equals("normal")) {
            // Each row becomes seven indexed keys; two rows give item[0][item_name] through
            // item[1][height], fourteen entries in all.
            for (i in fewItems.indices) {
                requestBody["item[$i][item_name]"] = fewItems[i]!!.getItem_name()
                requestBody["item[$i][image]"] = fewItems[i]!!.getItem_image_name()
                requestBody["item[$i][quantity]"] = fewItems[i]!!.getItem_quantity()
                requestBody["item[$i][weight]"] = fewItems[i]!!.getItem_weight()
                requestBody["item[$i][length]"] = fewItems[i]!!.getItem_length()
                requestBody["item[$i][width]"] = fewItems[i]!!.getItem_width()
                requestBody["item[$i][height]"] = fewItems[i]!!.getItem_height()
            }
            // no_of_room is sent empty for item bookings.
            requestBody["no_of_room"] = ""
            // The instructions, PO and carry-to-flight values come from the last row only; an
            // empty list makes the index -1 and the lookup throws, so at least one row is
            // required.
            requestBody["pickup_description"] = fewItems[fewItems.size - 1]!!.getItem_pickup_instructions()!!
            requestBody["drop_description"] = fewItems[fewItems.size - 1]!!.getItem_drop_instructions()!!
            requestBody["order_po"] = fewItems[fewItems.size - 1]!!.getItem_po()!!
            requestBody["ride_carry_to_flight"] = fewItems[fewItems.size - 1]!!.getItem_carry_to_flight()!!
        } else {
            for (i in houseHoldsRealmModels.indices) {
                // Only each room's image name is sent, as room_list[i][image].
                requestBody["room_list[$i][image]"] = houseHoldsRealmModels[i]!!.getItem_image_name()
            }
            // The room count is the number of household rows, so three rows send "3".
            requestBody["no_of_room"] = java.lang.String.valueOf(houseHoldsRealmModels.size)
            // As in the item branch, these values come from the last row and need at least one
            // row; this branch also sends no_of_balloons.
            requestBody["pickup_description"] = houseHoldsRealmModels[houseHoldsRealmModels.size - 1]!!.getItem_pickup_instructions()!!
            requestBody["drop_description"] = houseHoldsRealmModels[houseHoldsRealmModels.size - 1]!!.getItem_drop_instructions()!!
            requestBody["ride_carry_to_flight"] = houseHoldsRealmModels[houseHoldsRealmModels.size - 1]!!.getItem_carry_to_flight()
            requestBody["order_po"] = houseHoldsRealmModels[houseHoldsRealmModels.size - 1]!!.getItem_po()
            requestBody["no_of_balloons"] = houseHoldsRealmModels[houseHoldsRealmModels.size - 1]!!.getBalloons()
        }
        // equipment_array holds a JSON list of equipment models as text; an empty string, compared
        // ignoring case, skips the special_equipment keys.
        val equipmentArray = itemInfoModel.equipment_array
        if (!equipmentArray.equals("", ignoreCase = true)) {
            val equipmentModelArray: ArrayList<EquipmentModel> =
                Gson().fromJson(equipmentArray, object : TypeToken<ArrayList<EquipmentModel>>() {}.type)
            if (equipmentModelArray.size > 0) {
                for (i in equipmentModelArray.indices) {
                    // Only ids are sent: models with ids 4 and 9 give special_equipment[0]="4" and
                    // special_equipment[1]="9".
                    requestBody["special_equipment[$i]"] =
                        java.lang.String.valueOf(equipmentModelArray[i].id)
                }
            }
        }

        Log.i("ApiHitIntentService", requestBody.toString())
        apiCall = RetrofitInstance.getInstance().bookingMakeApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }


    /**
     * Fetches helper suggestions with an empty request map and the session API header. After
     * posting the body it also stores it in the session through saveHelperSuggestion, so a later
     * reader of the session gets the latest successful reply.
     */
    private fun getHelperSuggestionApi() {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        apiCall = RetrofitInstance.getInstance().helperSuggestionApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        // Runs after the post and only on the success path; a "failed" outcome
                        // leaves the stored suggestion unchanged.
                        saveHelperSuggestion(responsetosend)
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }


    /**
     * Requests a price estimate from the intent's values plus the few-items rows in Realm, which
     * are always appended as item_info[i][...] keys, whatever the item and room values are. There
     * is no api_name copy: every event is tagged with the literal "get_estimate_api". Response
     * handling otherwise matches equipmentListApi.
     */
    private fun getEstimateApi(
        user_id: String,
        pickup_address: String,
        drop_address: String,
        pickup_lat: String,
        pickup_lng: String,
        drop_lat: String,
        drop_lng: String,
        item: String,
        room_count: String,
        cubic_capacity: String,
        helper_count: String,
        action: String
    ) {
        // Intent values go in under the server's key names, for example pickup_lng as "pickup_lon"
        // and room_count as "no_of_room".
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        requestBody["pickup"] = pickup_address
        requestBody["drop"] = drop_address
        requestBody["pickup_lat"] = pickup_lat
        requestBody["pickup_lon"] = pickup_lng
        requestBody["drop_lat"] = drop_lat
        requestBody["drop_lon"] = drop_lng
        requestBody["item"] = item
        requestBody["no_of_room"] = room_count
        requestBody["cubic_capacity"] = cubic_capacity
        requestBody["helper_count"] = helper_count
        requestBody["action"] = action
        // An empty few-items table adds no item_info keys, and the request is still sent.
        val fewItems: List<FewItemsRealmModel?> = realmControllerFewItems!!.getFewItems()
        for (i in fewItems.indices) {
            requestBody["item_info[$i][item_name]"] = fewItems[i]!!.getItem_name()
            requestBody["item_info[$i][image]"] = fewItems[i]!!.getItem_image_name()
            requestBody["item_info[$i][quantity]"] = fewItems[i]!!.getItem_quantity()
            requestBody["item_info[$i][weight]"] = fewItems[i]!!.getItem_weight()
            requestBody["item_info[$i][length]"] = fewItems[i]!!.getItem_length()
            requestBody["item_info[$i][width]"] = fewItems[i]!!.getItem_width()
            requestBody["item_info[$i][height]"] = fewItems[i]!!.getItem_height()
        }
        apiCall = RetrofitInstance.getInstance().getEstimateApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, "get_estimate_api"))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", "get_estimate_api"))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", "get_estimate_api"))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }


    /**
     * Stores the raw response text in the session, not a parsed form.
     */
    private fun saveHelperSuggestion(responsetosend: String) {
        mSessionManager?.setHelperSuggestion(responsetosend)

    }

    /**
     * Deletes a saved card by id for the given user; deleted_id is sent under "card_id" and the
     * body is posted as in equipmentListApi.
     */
    private fun paymentCardDeleteApi(user_id: String,deleted_id:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        requestBody["card_id"] = deleted_id
        apiCall = RetrofitInstance.getInstance().paymentCardDeleteApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if (!jsonObject.has("is_dead")) {
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })


    }

    /**
     * Sends the same "user_id" and "card_id" map as paymentCardDeleteApi, but to the
     * paymentPaypalDeleteApi endpoint; responses are handled the same way.
     */
    private fun paymentPaypalDeleteApi(user_id: String,deleted_id:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        requestBody["card_id"] = deleted_id
        apiCall = RetrofitInstance.getInstance().paymentPaypalDeleteApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })


    }


    /**
     * Sends new card details as the Base64 text of their UTF-8 bytes under "card_info"; the
     * response is posted as in equipmentListApi.
     */
    private fun paymentCardAddApi(user_id: String,card_info:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        val data = card_info.toByteArray(Charsets.UTF_8)

        requestBody["user_id"] = user_id
        // Base64.DEFAULT wraps long output into lines and ends it with a newline, so "ab" is sent
        // as "YWI=" followed by a line break.
        requestBody["card_info"] = Base64.encodeToString(data, Base64.DEFAULT)
        apiCall = RetrofitInstance.getInstance().paymentCardAddApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })

    }


    /**
     * Sets the user's payment method type and code; the body is posted as in equipmentListApi.
     */
    private fun paymentUpdateApi(user_id: String,type:String,payment_code:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        requestBody["type"] = type
        requestBody["payment_code"] = payment_code
        apiCall = RetrofitInstance.getInstance().paymentMethodUpdateApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })


    }

    /**
     * Changes the payment method for one ride; the type extra is sent as "payment_type", whereas
     * paymentUpdateApi sends it as "type".
     */
    private fun paymentUpdateTripApi(user_id: String,type:String,payment_code:String,ride_id:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        requestBody["ride_id"] = ride_id
        requestBody["payment_type"] = type
        requestBody["payment_code"] = payment_code
        apiCall = RetrofitInstance.getInstance().paymentMethodUpdateTripApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })


    }

    /**
     * Fetches the user's payment methods. Unlike the other methods, a usable body is not posted
     * here: parsePaymentList writes it to Realm and the session and then posts it.
     */
    private fun paymentlistApi(user_id:String) {
        val api_name = this.api_name
        val requestBody = HashMap<String, String>()
        requestBody["user_id"] = user_id
        apiCall = RetrofitInstance.getInstance().paymentlistApi(mSessionManager!!.getApiHeader(),requestBody)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        if(!jsonObject.has("is_dead")){
                        responsetosend = result.toString()
                        // parsePaymentList posts the event itself, tagged with the api name copied
                        // in this method.
                        parsePaymentList(responsetosend, api_name)
                        } else {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                GlobalEventBus.getBus().post(IntentServiceResult(-1, "failed", api_name))
                if (mRetryCount-- > 0) {
                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })


    }

    /**
     * Replaces the stored payment methods and the session default from a payment list response. It
     * posts whatever the "status", so the screen's loader always goes away.
     */
    private fun parsePaymentList(responsetosend: String, api_name: String) {
        // A fresh controller replaces the one opened in onHandleIntent, so the clear and add calls
        // below go through a Realm opened on the thread running this callback.
        realmControllerPaymentMethod = PaymentMethodsRealmController()
        realmPaymentMethod = realmControllerPaymentMethod?.realm


        // Built outside the try, so a non-JSON body throws back into paymentlistApi's catch, which
        // posts "failed".
        val jsonObject = JSONObject(responsetosend)
        try {
            // When reached from paymentlistApi this is always true, because that method filters
            // out "is_dead" first.
            if(!jsonObject.has("is_dead")){
            val status = jsonObject.getString("status")
            // getString also turns a numeric 1 into "1", so both forms match; any other value goes
            // to the message branch.
            if (status.equals("1")) {
                val responseObject = jsonObject.getJSONObject("response")
                val paymentArray = responseObject.getJSONArray("payment")
                // Cleared before the loop so the store mirrors the response. If an entry lacks a
                // key, the loop stops there, the store keeps only the entries before it, and the
                // catch still posts the body.
                realmControllerPaymentMethod?.clearAll()
                if (paymentArray is JSONArray) {
                    for (i in 0 until paymentArray.length()) {
                        // Each entry must have card_number, card_type, image, card_id, is_default
                        // and type; a missing key throws JSONException.
                        val card_number = paymentArray.getJSONObject(i).getString("card_number")
                        val card_type = paymentArray.getJSONObject(i).getString("card_type")
                        val image = paymentArray.getJSONObject(i).getString("image")
                        val card_id = paymentArray.getJSONObject(i).getString("card_id")
                        val card_default_type = paymentArray.getJSONObject(i).getString("is_default")
                        val card_type_caps = paymentArray.getJSONObject(i).getString("type")
                        // addPaymentMethods takes card_id first, while setDefaultCardDetails below
                        // takes card_number first; keep each order when changing either call.
                        realmControllerPaymentMethod?.addPaymentMethods(
                            card_id,
                            card_number,
                            card_type,
                            image,
                            card_default_type,
                            card_type_caps
                        )

                    }

                }
                // An empty default arrives as a JSON array whose text is "[]"; anything else is
                // read as an object. A missing "default_method" key, or a non-empty array, throws
                // into the catch.
                if (!responseObject.getString("default_method").equals("[]")) {
                    val obj = responseObject.getJSONObject("default_method")
                    if (obj is JSONObject) {
                        val card_number = obj.getString("card_number")
                        val card_type = obj.getString("card_type")
                        val image = obj.getString("image")
                        val card_id = obj.getString("card_id")
                        val card_default_type = obj.getString("is_default")
                        val card_type_caps = obj.getString("type")
                        mSessionManager?.setDefaultCardDetails(
                            card_number,
                            card_type,
                            image,
                            card_id,
                            card_default_type,
                            card_type_caps
                        )
                        // The session's default payment is set from the same object's card_id and
                        // type.
                        mSessionManager?.setDefaultPayment(card_id, card_type_caps)


                    } else {
                        mSessionManager?.setDefaultCardDetails("", "", "", "", "", "")
                        mSessionManager?.setDefaultPayment("", "")

                    }

                } else {
                    // With no default, both session defaults are reset to empty strings.
                    mSessionManager?.setDefaultCardDetails("", "", "", "", "", "")
                    mSessionManager?.setDefaultPayment("", "")
                }
                // Posted only after the Realm and session writes above have finished.
                GlobalEventBus.getBus().post(IntentServiceResult(-1,responsetosend,api_name))
            } else {
                // When "status" is not "1", "response" is read as a message and shown as a toast.
                val message = jsonObject.getString("response")
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                GlobalEventBus.getBus().post(IntentServiceResult(-1,responsetosend,api_name))
            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Posts the original body, not "failed", so a parse error here reaches subscribers in
            // the same form as a normal reply.
            GlobalEventBus.getBus().post(IntentServiceResult(-1, responsetosend, api_name))
            if (mRetryCount-- > 0) {
            } else {
                Log.e("submitCancelError", "")
            }

        }

    }




    /**
     * Builds the directions request URL with the JSON output format. For origin (12.5, 77.25),
     * destination (13.0, 77.5), no waypoints and key K it returns
     * ...json?origin=12.5,77.25&destination=13.0,77.5&sensor=false&&key=K; the empty waypoints
     * part leaves two ampersands before the key.
     */
    private fun getRouteApiUrl(origin: LatLng, dest: LatLng):String {
        // Origin of route
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude
        // Destination of route
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude
        var waypoints = ""

        for(i in 0 until waypoints_array.size) {
            // The prefix is added only before the first entry, and every entry ends with "|", so
            // one waypoint (1.5, 2.5) gives "waypoints=via:1.5,2.5|". The via: prefix marks
            // pass-through points that add no stop to the route.
            if(i==0)
                waypoints =  "waypoints="
            waypoints = "${waypoints}via:${waypoints_array[i].latitude.toString()},${waypoints_array[i].longitude.toString()}|"
        }
        val sensor = "sensor=false"
        // Building the parameters to the web service
        val parameters =
            str_origin + "&" + str_dest + "&" + sensor + "&" + waypoints + "&" + ("key=" + mSessionManager?.getPlaceSearchKey())
        // Output format
        val output = "json"
        // Host and path are fixed; only the parameters vary, with the key read from the session on
        // each call.
        return "https://maps.googleapis.com/maps/api/directions/$output?$parameters"
    }

    /**
     * Fetches the route through the separate googleInstance client, passing the full URL. A
     * successful body goes to a new ParserTask, which posts the route event; an HTTP error, a
     * missing body or a network failure posts no route event at all. Unlike the other requests,
     * onResponse here does not reload mRetryCount.
     */
    private fun fetchRouteUrl(url: String) {
        RetrofitInstance.googleInstance.getRouteList(url).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: retrofit2.Response<ResponseBody?>
            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        var result = response.body()!!.string()
                        Log.e("getAddressListRes", result)

                        // A new task is made for each response, because an AsyncTask instance can
                        // run only once.
                        val task = ParserTask()
                        // Invokes the thread for parsing the JSON data
                        task.execute(result)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()


                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (mRetryCount-- > 0) {

                } else {
                    Log.e("submitCancelError", "")
                }
            }
        })
    }
    /**
     * Parses the directions JSON in doInBackground and builds the map objects in onPostExecute. It
     * is an inner class so that it can pass the service's applicationContext to the parser.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class ParserTask : AsyncTask<String, Int, List<List<HashMap<String, String>>>>() {
        /**
         * Any exception, including invalid JSON, is logged and leaves routes as the empty list,
         * which onPostExecute reports with code 0.
         */
        override fun doInBackground(vararg jsonData: String): List<List<HashMap<String, String>>> {

            var jObject: JSONObject
            var routes: List<List<HashMap<String, String>>> = ArrayList()

            try {
                jObject = JSONObject(jsonData[0])
                Log.d("ParserTask", jsonData[0])
                val parser = RouteDataParser()
                Log.d("ParserTask", parser.toString())

                // Starts parsing data
                routes = parser.parse(jObject,applicationContext)
                Log.d("ParserTask", "Executing routes")
                Log.d("ParserTask", routes.toString())

            } catch (e: Exception) {
                Log.d("ParserTask", e.toString())
                e.printStackTrace()
            }

            return routes
        }

        // Executes in UI thread, after the parsing process
        override fun onPostExecute(result: List<List<HashMap<String, String>>>) {
            // points is created once and never cleared, so after the loop it holds the points of
            // every route in order, and each route's addAll passes the whole list gathered up to
            // that route.
            val points: ArrayList<LatLng> = ArrayList()
            val lineOptions = PolylineOptions()
            val cameraPositionBuilder = LatLngBounds.builder()
            // Traversing through all the routes
            for (i in result.indices) {
                // Fetching i-th route
                val path = result[i]

                // Fetching all the points in i-th route
                for (j in path.indices) {
                    val point = path[j]

                    // A point without a numeric "lat" or "lng" throws here, and this code runs
                    // outside any try.
                    val lat = point["lat"]!!.toDouble()
                    val lng = point["lng"]!!.toDouble()
                    val position = LatLng(lat, lng)

                    points.add(position)
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points)
                for (k in points.indices) {
                    // The bounds builder gathers every point; with no points, calling build() on
                    // it throws IllegalStateException, which is the state it is in for a code 0
                    // event.
                    cameraPositionBuilder.include(points[k])

                }
                Log.d("onPostExecute", "onPostExecute lineoptions decoded")

            }

            // Hand the route to subscribers; code 0 when no route was found
            if (result.size != 0) {
                // Code -1 carries the polyline options, the bounds builder (not yet built) and all
                // collected points.
                GlobalEventBus.getBus().post(IntentServiceRouteResult(-1,lineOptions,cameraPositionBuilder,points))

            } else {
                GlobalEventBus.getBus().post(IntentServiceRouteResult(0,lineOptions,cameraPositionBuilder,points))
                Log.d("onPostExecute", "without Polylines drawn")
            }
        }
    }

}
