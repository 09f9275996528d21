/*
 * Collects the details of a moving booking (pickup and drop addresses, items, helper count,
 * equipment and payment), shows a price range, and places the booking either now or for a later
 * time. Addresses and items come from intent extras or from drafts held by three Realm
 * controllers. The item list is edited in AddItemActivity, and its result comes back through
 * onActivityResult. Network calls go through ApiHitIntentService, and the replies return as
 * EventBus events to routeResult and ApiResult, which draw the route, parse the estimate or act on
 * the booking reply. Place order and schedule later stay disabled until etaCalculation has
 * produced a price range and saved it to Realm.
 */
package com.ellavel.user.booking.iteminfo.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.Utils.showToast
import com.ellavel.user.booking.TimerPage
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import com.ellavel.user.booking.additem.view.AddItemActivity
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.iteminfo.model.ResponseModal
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.selectaddress.view.SelectAddressActivity
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.booking.specialequipment.view.EquipmentActivity
import com.ellavel.user.extras.CommonAlert
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.DashedPolyLine
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.menu.promotions.PromotionsActivity
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.network.eventbus.IntentServiceRouteResult
import com.ellavel.user.session.SessionManager

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_item_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Serves as the map's ready callback and as the single click listener for every view wired in
 * initializeOnClickListner; onClick dispatches on the view id.
 */
class ItemInfoActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {

    // Save item data to Real db
    var realmControllerFewItems: FewItemsRealmController? = null
    /**
     * Realm instance taken from the few-items controller in initialization; the reads and writes
     * in this class go through the controller's methods.
     */
    var realmFewItems: Realm? = null

    // Save household data to real db
    var realmControllerHouseHolds: HouseHoldsRealmController? = null
    var realmHouseHolds: Realm? = null

    /**
     * Holds the summary that etaCalculation writes (item text, helper count, estimate, schedule,
     * addresses, amounts, volume) plus the equipment JSON; all of it is cleared after a scheduled
     * booking succeeds.
     */
    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realmItemInfo: Realm? = null

    /**
     * Set to this at the start of onCreate, before any other step reads it; as a lateinit property
     * it throws if read before then.
     */
    private lateinit var mContext: Context
    private var mSessionManager: SessionManager? = null
    /**
     * Blocking progress dialog, shown while the estimate or booking request runs and dismissed in
     * ApiResult or onDestroy.
     */
    private var mLoader: Dialog? = null
    /**
     * Now plus scheduleLaterIncrementalMins, recomputed each time the schedule sheet opens;
     * timePickerDialog reads it with !!, so the sheet must have been opened first.
     */
    private var mCurrentCalendar: Calendar? = null
    /**
     * Date chosen in datePickerDialog; only year, month and day are set on it, and only the date
     * part is ever formatted.
     */
    private var mSelectedCalendar: Calendar? = null

    /**
     * Stays null until onMapReady runs; setMarker and the zoom methods check it before they move
     * the camera.
     */
    private var mGoogleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Pickup (green) and drop (red) markers; both are replaced on every setMarker call, because
     * that method clears the map first.
     */
    private var pickUpMarker: Marker? = null
    private var dropMarker: Marker? = null

    // Bottom Sheet
    private var bottomSheetBehaviorScheduleLater: BottomSheetBehavior<ConstraintLayout>? = null

    private var intent_from_page = ""

    // Service Route Api
    private var foregroundPolyline: Polyline? = null
    /**
     * Camera area, rebuilt from wayPointsBuilder each time the map is fitted to the route or to
     * the markers.
     */
    private var bounds: LatLngBounds? = null
    /**
     * Bounds builder that arrives with the route result; mapMarkersZoom adds both endpoints to it,
     * and while it is null that method asks for the route again instead of zooming.
     */
    private var wayPointsBuilder: LatLngBounds.Builder? = null
    private var padding: Int = 0
    /**
     * Width and height passed to newLatLngBounds, recomputed on every zoom from the map view's
     * measured size and the two percentages below.
     */
    private var paddingH: Int = 0
    private var paddingW: Int = 0

    /**
     * Route points from the route event, drawn as a dashed black polyline when the route call
     * succeeds.
     */
    private var routeLatLngArray: List<LatLng>? = null
    /**
     * Shares of the map view's measured height and width given to newLatLngBounds; a map view 1200
     * px tall and 1080 px wide gives 840 and 1026.
     */
    private val percentageHeightRouteMap = 70f
    private val percentageWidthRouteMap = 95f

    // Booking Landing
    private var isRouteAvail = false
    /**
     * Set true when AddItemActivity is cancelled and false when it returns items; when the screen
     * opens from booking landing with no drafts, the item views are reset only while this is true.
     */
    private var canClearData = false
    /**
     * Lets onActivityResult tell an EquipmentActivity result (101) apart from an AddItemActivity
     * result (mAddItemResultCode, 100).
     */
    private val EQUIPMENT_REQUEST_CODE: Int = 101

    // Add item request
    private var mAddItemResultCode: Int = 100

    // Booking landing , Add item info
    private var mSourceLat: Double = 0.0
    /**
     * Pickup and drop coordinates; they stay 0.0 until a draft or the intent extras fill them, and
     * the route call, the estimate call and AddItemLocationInfo all receive them as strings.
     */
    private var mSourceLng: Double = 0.0
    private var mDestinationLat: Double = 0.0
    private var mDestinationLng: Double = 0.0
    /**
     * The full addresses go to the address picker and to AddItemActivity; the short forms are
     * shown on screen and sent to the estimate API.
     */
    private var mPickupAddress = ""
    private var mDropAddress = ""
    private var mPickupShortAddress = ""
    private var mDropShortAddress = ""
    /**
     * LatLng forms of the same coordinates, used for markers, route bounds and the address picker;
     * routeResult dereferences them with !!, so they must be set before a route reply arrives.
     */
    private var mPickupLatlng: LatLng? = null
    private var mDropLatlng: LatLng? = null

    // Date formats
    private val date_format = SimpleDateFormat("EEE, MMM d")
    /**
     * date_format is the shown weekday, month and day; date_format_api is the yyyy-MM-dd form sent
     * as pickup_date. Both use the device's default locale.
     */
    private val date_format_api = SimpleDateFormat("yyyy-MM-dd")

    //Map Markers
    private val marker_width = 52
    private val marker_height = 52

    // Booking Make Api
    private var mMinHelpers = 0
    /**
     * Limits for the helper count. Increase stops at mMaxHelpers (4), and decrease stops at
     * mMinHelpers, which onActivityResult sets to 0 for few items and 1 for households. Each
     * button's text turns gray at its limit.
     */
    private var mMaxHelpers = 4
    private var mHelperCount = 0
    /**
     * mItemType is normal or household, and mRoomCount is the household room count (empty for few
     * items); both go to the estimate API, and mItemType is also stored with the item info.
     */
    private var mItemType = ""
    private var mRoomCount = ""

    // Estimate Get Api
    private var est_min_amount = 0.0
    /**
     * Values parsed from the eta object of the estimate reply; etaCalculation combines the amounts
     * with mHelperCount, and the string fields below are passed to the booking API unchanged.
     */
    private var est_max_amount = 0.0
    private var helper_cost_time = 0.0
    private var est_helper_cost = 0.0
    private var helper_count = 0
    private var load_unload_charge_helper = 0.0
    private var service_tax = 0.0
    /**
     * Symbol from CurrencyCodeToSymbol, placed before both ends of the shown price range.
     */
    private var currency_symbol = ""

    private var est_distance = ""
    private var travel_time = ""
    private var distance_cal = ""
    private var load_mins = ""
    private var unload_mins = ""
    private var category = ""

    // Booking Landing
    private var stops_location_array: ArrayList<String>? = null
    private var latLngArray: ArrayList<String>? = null

    /**
     * Equipment chosen in EquipmentActivity; it starts as an empty list in initialization and
     * setEquimentArray replaces it with a parsed list. etaCalculation checks its size with !!, so
     * it must never be set to null.
     */
    private var mEquipmentArray: ArrayList<EquipmentModel>? = null

    // Schedule for later
    private var mDeliveryType = "0"
    /**
     * Minutes added to the current time for the default schedule-later time; opening the sheet at
     * 9:00 AM shows 10:15 AM.
     */
    private var scheduleLaterIncrementalMins = 75
    /**
     * Schedule values in the form the booking API receives: time as hh:mm AM/PM and date as
     * yyyy-MM-dd. They are empty until the sheet has been opened, and they are sent even for a
     * book-now order.
     */
    private var scheduleLaterSelectedTime = ""
    private var scheduleLaterSelectedDate = ""

    /**
     * Total volume of the few items (length × width × height × quantity, summed over the rows),
     * sent as cubic_capacity; reset to 0.0 for households.
     */
    private var mCubicCapacity : Double = 0.0
    private var mCubic : Double = 0.0

    /**
     * Finishes this activity when a broadcast with the finish__item_info_activity action arrives;
     * registered in onCreate and unregistered in onDestroy.
     */
    private var broadcast_reciever: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_info)
        mContext = this
        // Publishes this instance through the companion field, so other code can reach the running
        // screen.
        itemInfoActivity = this
        // The order of these steps matters. initialization creates the session manager, loader,
        // equipment list and Realm controllers that every later step reads, and getIntentValues
        // must fill the coordinates before startServiceRouteApi sends them.
        initialization()
        // Place order and schedule later start disabled; only etaCalculation enables them.
        placeOrderStatusChange(false)
        getDefaultPayment()
        initBottomSheetScheduleLater()
        getIntentValues()
        initializeMap()
        initializeOnClickListner()
        // A route request goes out at once, and if getIntentValues set no coordinates it sends
        // 0.0. routeResult draws on mGoogleMap with !!, so a successful reply has to arrive after
        // onMapReady.
        startServiceRouteApi()
        broadcast_reciever = object : BroadcastReceiver() {
            override fun onReceive(arg0: Context, intent: Intent) {
                if (intent.action == "finish__item_info_activity") {
                    finish()
                }
            }
        }
        registerReceiver(broadcast_reciever, IntentFilter("finish__item_info_activity"))
    }

    /**
     * Load the stored item info when opened from the Booking Landing page
     */
    @SuppressLint("SetTextI18n")
    private fun getItemInfoRealm() {
        // Any exception from the Realm reads or the !! dereferences is printed and swallowed, so
        // the screen keeps whatever state was set before the failure.
        try {
            // Drafts are checked in order. A few-items draft wins over a household draft, and with
            // neither draft the views are reset only when canClearData is true.
            var hasFewItems = realmControllerFewItems?.hasFewItems()
            var hasHouseHolds = realmControllerHouseHolds?.hasHouseHolds()

            if (hasFewItems!!) {
                // A draft that was never estimated has no item info, and so no equipment.
                if (realmControllerItemInfo!!.hasItemInfo()) {
                    var item_info = realmControllerItemInfo?.itemInfo
                    var equipment_array = item_info?.equipment_array
                    setEquimentArray(equipment_array!!)
                }
                // Addresses and coordinates come from the first draft row only; the stored
                // coordinates are strings, so a non-numeric value throws NumberFormatException
                // here.
                var few_items = realmControllerFewItems?.getFewItems()!!
                mPickupAddress = few_items[0]!!.pick_address
                mDropAddress = few_items[0]!!.drop_address
                mPickupShortAddress = few_items[0]!!.pick_short_address
                mDropShortAddress = few_items[0]!!.drop_short_address

                mSourceLat = few_items[0]!!.pickup_lat.toDouble()
                mSourceLng = few_items[0]!!.pickup_lng.toDouble()

                mDestinationLat = few_items[0]!!.drop_lat.toDouble()
                mDestinationLng = few_items[0]!!.drop_lng.toDouble()

                mPickupLatlng = LatLng(mSourceLat, mSourceLng)
                mDropLatlng = LatLng(mDestinationLat, mDestinationLng)

                tv_item_info_source_address.text = mPickupShortAddress
                tv_item_info_destination_address.text = mDropShortAddress

                // Item text, helper count and estimate are cleared so that the old estimate is not
                // shown while the items are edited again; a new estimate is requested when
                // AddItemActivity returns RESULT_OK.
                tv_item_info_add_items.text = ""
                tv_item_info_helpers_count.text = "0"
                tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                group_item_info_helper.visibility = View.GONE

                tv_item_info_order_est_label.visibility = View.VISIBLE
                tv_item_info_order_est.visibility = View.GONE
                placeOrderStatusChange(false)

                // The draft's locations are passed back to AddItemActivity, and its result arrives
                // in onActivityResult under mAddItemResultCode.
                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            } else if (hasHouseHolds!!) {
                // Does the same as the few-items branch, reading from the first household draft
                // row.
                var house_holds = realmControllerHouseHolds?.getHouseHolds()!!
                mPickupAddress = house_holds[0]!!.pick_address
                mDropAddress = house_holds[0]!!.drop_address
                mPickupShortAddress = house_holds[0]!!.pick_short_address
                mDropShortAddress = house_holds[0]!!.drop_short_address

                mSourceLat = house_holds[0]!!.pickup_lat.toDouble()
                mSourceLng = house_holds[0]!!.pickup_lng.toDouble()

                mDestinationLat = house_holds[0]!!.drop_lat.toDouble()
                mDestinationLng = house_holds[0]!!.drop_lng.toDouble()

                mPickupLatlng = LatLng(mSourceLat, mSourceLng)
                mDropLatlng = LatLng(mDestinationLat, mDestinationLng)

                tv_item_info_source_address.text = mPickupShortAddress
                tv_item_info_destination_address.text = mDropShortAddress

                tv_item_info_add_items.text = ""
                tv_item_info_helpers_count.text = "0"
                tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                group_item_info_helper.visibility = View.GONE

                tv_item_info_order_est_label.visibility = View.VISIBLE
                tv_item_info_order_est.visibility = View.GONE
                placeOrderStatusChange(false)

                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            } else {
                // No drafts exist. After a cancelled AddItemActivity, this resets the item,
                // helper, estimate and equipment views and disables ordering again.
                if (canClearData) {
                    tv_item_info_add_items.text = ""
                    tv_item_info_helpers_count.text = "0"
                    tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                    group_item_info_helper.visibility = View.GONE

                    tv_item_info_order_est_label.visibility = View.VISIBLE
                    tv_item_info_order_est.visibility = View.GONE

                    group_add_equipment.visibility = View.GONE

                    placeOrderStatusChange(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * In activity result
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mAddItemResultCode) {
                if (data != null) {
                    canClearData = false

                    // item_type picks the branch. few_items reads helper_count from the result and
                    // the item rows from Realm; any other value is handled as a household move.
                    var item_type = data.extras?.getString("item_type")

                    if (item_type!!.equals("few_items")) {
                        var helper_count = data.extras?.getString("helper_count")

                        var items = realmControllerFewItems?.getFewItems()
                        var itemDetailsCategory = ""
                        mMinHelpers = 0

                        mCubicCapacity = 0.0
                        mCubic = 0.0

                        tv_item_info_helpers_count.text = helper_count

                        // Builds the item summary and the total volume in one pass. Rows 3 Chair
                        // of 2×1×1 and 2 Box of 1×1×1 give the text 3 Chair, 2 Box and a volume of
                        // (2×1×1)×3 + (1×1×1)×2 = 8.
                        for (i in 0 until items?.size!!) {
                            if (i != 0) {
                                itemDetailsCategory = itemDetailsCategory + ", " + items[i]?.item_quantity + " " + items[i]?.item_name
                            } else {
                                itemDetailsCategory =  items[i]?.item_quantity + " " + items[i]?.item_name!!
                            }

                            // Dimensions and quantity are stored as strings; an empty or
                            // non-numeric value throws NumberFormatException, and nothing in this
                            // method catches it.
                            var length = items[i]?.item_length!!.toDouble()
                            var width = items[i]?.item_width!!.toDouble()
                            var height = items[i]?.item_height!!.toDouble()
                            var quantity = items[i]?.item_quantity!!.toDouble()
                            var cubic = (length * width * height) * quantity
                            mCubic = mCubic + cubic
                        }

                        mCubicCapacity = mCubic

                        tv_item_info_add_items.text = itemDetailsCategory

                        mItemType = "normal"
                        mRoomCount = ""

                        // The helper count returned by AddItemActivity becomes the starting count;
                        // the button colours then show whether it already sits at a limit.
                        mHelperCount = helper_count!!.toInt()
                        if (mHelperCount >= mMaxHelpers) {
                            tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.gray_light))
                        } else
                            tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.black))

                        if (mHelperCount <= mMinHelpers) {
                            tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                        } else
                            tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.black))
                    } else {
                        // Households take the helper count from the number of rooms, capped at 2
                        // once there are more than 4: 3 rooms give 3 helpers and 6 rooms give 2.
                        // mMinHelpers is 1 whatever the room count.
                        var room_Count = realmControllerHouseHolds?.getHouseHoldsItemsCount()

                        if (room_Count!! > 2) {
                            mMinHelpers = 1
                        } else {
                            mMinHelpers = 1
                        }

                        mCubicCapacity = 0.0
                        mCubic = 0.0

                        var helper_count = if (room_Count > 4) {
                            "2"
                        } else {
                            room_Count.toString()
                        }

                        mItemType = "household"
                        mRoomCount = room_Count.toString()
                        mHelperCount = helper_count.toInt()

                        tv_item_info_helpers_count.text = helper_count

                        // Uses the plural label for more than one room and the singular label
                        // otherwise.
                        if (room_Count > 1)
                            tv_item_info_add_items.text = mRoomCount +" "+resources.getString(R.string.trip_item_info_rooms)
                        else tv_item_info_add_items.text = mRoomCount +" "+resources.getString(R.string.room)


                        if (mHelperCount >= mMaxHelpers) {
                            tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.gray_light))
                        } else
                            tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.black))

                        if (mHelperCount <= mMinHelpers) {
                            tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                        } else
                            tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.black))
                    }
                    // Every successful return of items asks the server for a new estimate; the
                    // reply is handled in ApiResult and getEstimateApiParser.
                    startServiceEstimateGetApi()
                }
            } else if (requestCode == EQUIPMENT_REQUEST_CODE) {
                if (data != null) {
                    // Replaces the whole equipment list with what EquipmentActivity returned and
                    // stores it in Realm as JSON, where getItemInfoRealm reads it back through
                    // setEquimentArray.
                    this.mEquipmentArray = data.getSerializableExtra("equipment_data") as ArrayList<EquipmentModel>
                    var equipment_array_data = Gson().toJson(mEquipmentArray)

                    realmControllerItemInfo?.updateEquipmentData(equipment_array_data)

                    tv_item_info_equipment.text = mEquipmentArray!!.size.toString()+" "+resources.getString(R.string.equipment_added)
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling AddItemActivity clears the items, the equipment text and the estimate,
            // disables ordering and sets canClearData; the route is requested again if none has
            // been drawn yet.
            if (requestCode == mAddItemResultCode) {
                canClearData = true
                tv_item_info_add_items.text = ""
                tv_item_info_equipment.text = ""
                tv_item_info_helpers_count.text = "0"
                group_item_info_helper.visibility = View.GONE
                tv_item_info_order_est_label.visibility = View.VISIBLE
                tv_item_info_order_est.visibility = View.GONE

                group_add_equipment.visibility = View.GONE

                placeOrderStatusChange(false)

                if (!isRouteAvail) {
                    startServiceRouteApi()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // routeResult and ApiResult are registered only while the activity is resumed; since they
        // are not sticky subscribers, replies posted while another screen is in front never reach
        // them.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the payment and coupon display on return, because PaymentMethodsActivity and
        // PromotionsActivity are started without waiting for a result.
        getDefaultPayment()
        if (mSessionManager?.getCouponCodeId() != "") {
            tv_item_info_promo_code.visibility = View.VISIBLE
            tv_item_info_promo_code.text = mSessionManager?.getCouponCode()
        } else {
            tv_item_info_promo_code.visibility = View.GONE
            tv_item_info_promo_code.text = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the loader so the dialog is not left on a destroyed window, and removes the
        // receiver registered in onCreate.
        EventBus.getDefault().unregister(this)
        if (mLoader != null)
            mLoader!!.dismiss()

        unregisterReceiver(broadcast_reciever)
    }

    override fun onStop() {
        super.onStop()
    }

    private fun getIntentValues() {
        // intent_from_page picks the source. booking_landing_page restores from the Realm drafts,
        // and select_address reads the addresses from extras. Any other value, or none at all,
        // leaves everything at its defaults, because equals on a null String? returns false.
        val intentFromPage = intent.getStringExtra("intent_from_page")

        if (intentFromPage.equals("booking_landing_page")) {

            getItemInfoRealm()

        } else if (intentFromPage.equals("select_address")) {
            // When a filled few-items or household draft exists, the new addresses from the extras
            // are shown and AddItemActivity is reopened for the existing items. Without such a
            // draft, only the addresses are set.
            var hasFewItems = realmControllerFewItems?.hasFewItems()
            var hasHouseHolds = realmControllerHouseHolds?.hasHouseHolds()
            if (hasFewItems!! && validateFewItems()) {
                mPickupAddress = intent.getStringExtra("pickaddress")
                mDropAddress = intent.getStringExtra("dropaddress")
                mPickupShortAddress = intent.getStringExtra("pickshortaddress")
                mDropShortAddress = intent.getStringExtra("dropshortaddress")

                // Coordinates arrive as strings; a missing or non-numeric extra throws here.
                mSourceLat = intent.getStringExtra("source_lat").toDouble()
                mSourceLng = intent.getStringExtra("source_lng").toDouble()

                mDestinationLat = intent.getStringExtra("destination_lat").toDouble()
                mDestinationLng = intent.getStringExtra("destination_lng").toDouble()

                mPickupLatlng = LatLng(mSourceLat, mSourceLng)
                mDropLatlng = LatLng(mDestinationLat, mDestinationLng)

                tv_item_info_source_address.text = mPickupShortAddress
                tv_item_info_destination_address.text = mDropShortAddress

                tv_item_info_add_items.text = ""
                tv_item_info_helpers_count.text = "0"
                group_item_info_helper.visibility = View.GONE

                tv_item_info_order_est_label.visibility = View.VISIBLE
                tv_item_info_order_est.visibility = View.GONE
                placeOrderStatusChange(false)

                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            } else if (hasHouseHolds!! && validateHouseHolds()) {
                mPickupAddress = intent.getStringExtra("pickaddress")
                mDropAddress = intent.getStringExtra("dropaddress")
                mPickupShortAddress = intent.getStringExtra("pickshortaddress")
                mDropShortAddress = intent.getStringExtra("dropshortaddress")

                mSourceLat = intent.getStringExtra("source_lat").toDouble()
                mSourceLng = intent.getStringExtra("source_lng").toDouble()

                mDestinationLat = intent.getStringExtra("destination_lat").toDouble()
                mDestinationLng = intent.getStringExtra("destination_lng").toDouble()

                mPickupLatlng = LatLng(mSourceLat, mSourceLng)
                mDropLatlng = LatLng(mDestinationLat, mDestinationLng)

                tv_item_info_source_address.text = mPickupShortAddress
                tv_item_info_destination_address.text = mDropShortAddress

                tv_item_info_add_items.text = ""
                tv_item_info_helpers_count.text = "0"
                group_item_info_helper.visibility = View.GONE

                tv_item_info_order_est_label.visibility = View.VISIBLE
                tv_item_info_order_est.visibility = View.GONE
                placeOrderStatusChange(false)

                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            } else {
                // No filled draft: only the addresses and coordinates are set, and the item and
                // estimate views keep their current values.
                mPickupAddress = intent.getStringExtra("pickaddress")
                mDropAddress = intent.getStringExtra("dropaddress")
                mPickupShortAddress = intent.getStringExtra("pickshortaddress")
                mDropShortAddress = intent.getStringExtra("dropshortaddress")

                mSourceLat = intent.getStringExtra("source_lat").toDouble()
                mSourceLng = intent.getStringExtra("source_lng").toDouble()

                mDestinationLat = intent.getStringExtra("destination_lat").toDouble()
                mDestinationLng = intent.getStringExtra("destination_lng").toDouble()

                mPickupLatlng = LatLng(mSourceLat, mSourceLng)
                mDropLatlng = LatLng(mDestinationLat, mDestinationLng)

                tv_item_info_source_address.text = mPickupShortAddress
                tv_item_info_destination_address.text = mDropShortAddress
            }
        }
    }

    private fun initialization() {
        mSessionManager = SessionManager(mContext)
        // The loader is created here, but only the estimate and booking requests show it.
        mLoader = Loader(this).create()

        mEquipmentArray = ArrayList()

        // Save item data to Realm db
        realmControllerFewItems = FewItemsRealmController()
        // Creates each Realm controller and keeps its Realm; getIntentValues, onActivityResult and
        // etaCalculation read and write the drafts through these controllers.
        realmFewItems = realmControllerFewItems?.getRealm()

        // Save household data to real db
        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()

        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()

        // Coupons
        if (mSessionManager?.getCouponCodeId() != "") {
            tv_item_info_promo_code.visibility = View.VISIBLE
            tv_item_info_promo_code.text = mSessionManager?.getCouponCode()
        } else {
            tv_item_info_promo_code.visibility = View.GONE
            tv_item_info_promo_code.text = ""
        }
    }

    private fun initializeMap() {
        try {
            // The cast throws if the fragment is missing or has another type; the catch then
            // leaves the map without a callback, so onMapReady never runs.
            mapFragment = supportFragmentManager.findFragmentById(R.id.activity_item_info_map_fragment) as SupportMapFragment
            if (mapFragment != null)
                mapFragment?.getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initializeOnClickListner() {
        iv_item_info_current_loc.setOnClickListener(this)
        cv_activity_item_info_back.setOnClickListener(this)
        iv_item_info_schedule_later.setOnClickListener(this)
        tv_schedule_later_time.setOnClickListener(this)
        tv_schedule_later_date.setOnClickListener(this)
        tv_item_info_add_items.setOnClickListener(this)
        tv_item_info_increase_helper.setOnClickListener(this)
        tv_item_info_decrease_helper.setOnClickListener(this)

        view_item_info_payment_methods_bg.setOnClickListener(this)
        tv_item_info_place_order.setOnClickListener(this)

        tv_item_info_source_address.setOnClickListener(this)
        tv_item_info_destination_address.setOnClickListener(this)

        iv_item_info_right_arrow.setOnClickListener(this)

        view_promotion_click.setOnClickListener(this)
        view_equipment_click.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            // Recentres on the drawn route when one exists, otherwise on the two markers.
            iv_item_info_current_loc.id -> {
                if (isRouteAvail)
                    mapRouteZoom()
                else mapMarkersZoom()
            }
            cv_activity_item_info_back.id -> {
                finish()
            }
            iv_item_info_schedule_later.id -> {
                // The sheet opens with the default time 75 minutes ahead, so each opening discards
                // an earlier pick. setCurrentTimeBottomSheet must run first, because
                // setCurrentDateBottomSheet formats the calendar it creates.
                setCurrentTimeBottomSheet()
                setCurrentDateBottomSheet()
                bottomSheetBehaviorScheduleLater()
            }
            view_promotion_click.id -> {
                startActivity(Intent(mContext, PromotionsActivity::class.java))
            }
            tv_schedule_later_time.id -> {
                timePickerDialog()
            }
            tv_schedule_later_date.id -> {
                datePickerDialog()
            }
            // Reopens AddItemActivity with the current locations; its result goes through
            // onActivityResult just like the first entry.
            tv_item_info_add_items.id -> {
                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            }
            tv_item_info_increase_helper.id -> {
                // Stops at mMaxHelpers. When items are chosen, etaCalculation recomputes the range
                // locally from the stored estimate values, without a new server request.
                if (mHelperCount < mMaxHelpers) {
                    mHelperCount = mHelperCount + 1
                    tv_item_info_helpers_count.text = mHelperCount.toString()
                    group_item_info_helper.visibility = View.VISIBLE
                    if (tv_item_info_add_items.text.isNotEmpty())
                        etaCalculation()
                }
                if (mHelperCount >= mMaxHelpers) {
                    tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.gray_light))
                } else
                    tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.black))

                if (mHelperCount <= mMinHelpers) {
                    tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                } else
                    tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.black))
            }
            tv_item_info_decrease_helper.id -> {
                // Lowers the count only while it is above both 0 and mMinHelpers; for a household
                // with mMinHelpers 1, a count of 1 stays at 1.
                if (mHelperCount > 0) {
                    if (mHelperCount > mMinHelpers) {
                        mHelperCount = mHelperCount - 1
                        tv_item_info_helpers_count.text = mHelperCount.toString()
                        group_item_info_helper.visibility = View.VISIBLE
                        if (tv_item_info_add_items.text.isNotEmpty())
                            etaCalculation()
                    }

                }
                if (mHelperCount >= mMaxHelpers) {
                    tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.gray_light))
                } else
                    tv_item_info_increase_helper.setTextColor(resources.getColor(R.color.black))

                if (mHelperCount <= mMinHelpers) {
                    tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.gray_light))
                } else
                    tv_item_info_decrease_helper.setTextColor(resources.getColor(R.color.black))
            }
            // Opens payment selection; getDefaultPayment shows the chosen method again in
            // onRestart.
            view_item_info_payment_methods_bg.id -> {
                var intent = Intent(getApplicationContext(), PaymentMethodsActivity::class.java)
                intent.putExtra("intent_from_page", "1")
                intent.putExtra("ride_id", "")
                intent.putExtra("from_page", "others")
                startActivity(intent)

            }

            tv_item_info_place_order.id -> {
                // Place order books now, whatever a refused schedule-later Confirm left.
                mDeliveryType = "0"
                validateBookingMake()
            }

            // Both address rows open SelectAddressActivity with all current addresses and
            // coordinates; edit_address is pickup or drop, depending on which row was tapped.
            tv_item_info_source_address.id -> {
                val intent_address = Intent(this, SelectAddressActivity::class.java)
                intent_address.putExtra("sourceAddress", mPickupAddress)
                intent_address.putExtra("sourceShortAddress", mPickupShortAddress)
                intent_address.putExtra("sourceLatitude", mPickupLatlng?.latitude)
                intent_address.putExtra("sourceLongitude", mPickupLatlng?.longitude)
                intent_address.putExtra("destinationAddress", mDropAddress)
                intent_address.putExtra("destinationShortAddress", mDropShortAddress)
                intent_address.putExtra("destinationLatitude", mDropLatlng?.latitude)
                intent_address.putExtra("destinationLongitude", mDropLatlng?.longitude)
                intent_address.putExtra("edit_address", "pickup")
                intent_address.putExtra("intent_from_page", "item_info_page")
                startActivity(intent_address)
            }

            tv_item_info_destination_address.id -> {
                val intent_address = Intent(this, SelectAddressActivity::class.java)
                intent_address.putExtra("sourceAddress", mPickupAddress)
                intent_address.putExtra("sourceShortAddress", mPickupShortAddress)
                intent_address.putExtra("sourceLatitude", mPickupLatlng?.latitude)
                intent_address.putExtra("sourceLongitude", mPickupLatlng?.longitude)
                intent_address.putExtra("destinationAddress", mDropAddress)
                intent_address.putExtra("destinationShortAddress", mDropShortAddress)
                intent_address.putExtra("destinationLatitude", mDropLatlng?.latitude)
                intent_address.putExtra("destinationLongitude", mDropLatlng?.longitude)
                intent_address.putExtra("edit_address", "drop")
                intent_address.putExtra("intent_from_page", "item_info_page")
                startActivity(intent_address)
            }

            iv_item_info_right_arrow.id -> {
                var info = AddItemLocationInfo(mPickupAddress, mDropAddress, mPickupShortAddress, mDropShortAddress,
                    mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(), mDestinationLng.toString())

                var intent = Intent(mContext, AddItemActivity::class.java)
                intent.putExtra("location_info_pojo", info)
                startActivityForResult(intent, mAddItemResultCode)
            }

            // Existing equipment is passed only when the list is non-empty, and the reply comes
            // back under EQUIPMENT_REQUEST_CODE.
            view_equipment_click.id -> {
                var intent = Intent(this, EquipmentActivity::class.java)
                if (mEquipmentArray != null) {
                    if (mEquipmentArray!!.size > 0)
                        intent.putExtra("equipment_data", mEquipmentArray)
                }
                startActivityForResult(intent, EQUIPMENT_REQUEST_CODE)
            }
        }
    }

    private fun validateBookingMake() {
        // Checks run in order: items first, then a payment method. The payment label is compared
        // with its placeholder texts because getDefaultPayment writes add_payment when no method
        // is stored. Only when both checks pass is the booking request sent.
        if (tv_item_info_add_items.text.toString().equals("")) {
            showToast("Add Your Items")
        } else if (tv_item_info_payment_method.text.toString().equals("") || tv_item_info_payment_method.text.toString().equals("Select Payment") || tv_item_info_payment_method.text.toString().equals(getString(R.string.add_payment))) {
            showToast("Select Payment Method")
            var intent = Intent(getApplicationContext(), PaymentMethodsActivity::class.java)
            intent.putExtra("intent_from_page", "1")
            intent.putExtra("ride_id", "")
            intent.putExtra("from_page", "others")
            startActivity(intent)
        } else {
            startServiceBookingMakeApi()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        this.mGoogleMap = googleMap
        // Shows the user's location dot (the permission lint check is suppressed here) but hides
        // the built-in button, since iv_item_info_current_loc does the recentring.
        mGoogleMap?.isMyLocationEnabled = true
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false

        mGoogleMap!!.uiSettings.isRotateGesturesEnabled = false
        mGoogleMap!!.uiSettings.isMapToolbarEnabled = false
        mGoogleMap!!.uiSettings.isCompassEnabled = false

        // Markers can only be drawn once the map exists; if the coordinates are still null at this
        // point, setMarker just clears the map.
        setMarker()
    }

    /**
     * Start Intent Service Route Api
     */
    fun startServiceRouteApi() {
        // Offline, nothing is sent and the progress bar stays hidden; online, the bar stays
        // visible until routeResult hides it.
        if (AppUtils.isConnectedToInternet(mContext)) {
            map_progress_bar.visibility = View.VISIBLE
            var intent = Intent(getApplicationContext(), ApiHitIntentService::class.java)
            intent.putExtra("api_name", "route_api")
            intent.putExtra("source_lat", mSourceLat.toString())
            intent.putExtra("source_lng", mSourceLng.toString())
            intent.putExtra("destination_lat", mDestinationLat.toString())
            intent.putExtra("destination_lng", mDestinationLng.toString())
            startService(intent)
        }
    }

    /**
     * Subscribe Route Api Response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun routeResult(intentServiceRouteResult: IntentServiceRouteResult) {
        map_progress_bar.visibility = View.GONE

        // A result of -1 draws the route, 0 falls back to zooming on the markers, and any other
        // code only hides the progress bar.
        val code = intentServiceRouteResult.result
        val result = intentServiceRouteResult.resultValue
        wayPointsBuilder = intentServiceRouteResult.wayPoints
        routeLatLngArray = intentServiceRouteResult.routeLatLngArray

        // Needs mPickupLatlng and mDropLatlng to be set; otherwise the !! throws.
        val pickLoc = Location("pickup point")
        pickLoc.latitude = mPickupLatlng!!.latitude
        pickLoc.longitude = mPickupLatlng!!.longitude

        val dropLoc = Location("drop point")
        dropLoc.latitude = mDropLatlng!!.latitude
        dropLoc.longitude = mDropLatlng!!.longitude

        if (code == -1) {
            // Fits the camera to the route bounds, marks the route as present so later estimate
            // replies and cancelled item edits skip another request, then draws the route as a
            // dashed line.
            mapRouteZoom()
            isRouteAvail = true
            val options = PolylineOptions()
                .addAll(routeLatLngArray)
                .color(Color.BLACK)
                .width(6f)
                .pattern(DashedPolyLine.PATTERN_POLYGON_ALPHA)
            foregroundPolyline = mGoogleMap!!.addPolyline(options)
        } else if (code == 0) {
            // With no route, mapMarkersZoom fits both markers, or, while no bounds builder exists,
            // redraws the markers and requests the route again.
            isRouteAvail = false
            mapMarkersZoom()
        }
    }

    /**
     * Intent Service APi Response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        // resultValue is either the raw reply text or the word failed; each handled api_name
        // dismisses the loader before doing anything else.
        var response = intentServiceResult.resultValue
        var api_name = intentServiceResult.apiName

        if (api_name.equals("get_estimate_api")) {
            if (response == "failed") {
                if (mLoader != null)
                    mLoader!!.dismiss()
                Toast.makeText(mContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT).show()
            } else {
                if (mLoader != null)
                    mLoader!!.dismiss()
                getEstimateApiParser(response)
                // A successful estimate also retries the route if none has been drawn yet.
                if (!isRouteAvail) {
                    startServiceRouteApi()
                }
            }
        } else if (api_name.equals("payment_list_api")) {
            if (response == "failed") {
                if (mLoader != null)
                    mLoader!!.dismiss()
                var message = getString(R.string.api_failure_toast_label)
                showToast(message)
            } else {
                if (mLoader != null)
                    mLoader!!.dismiss()
                // A successful payment list only refreshes the shown payment method from the
                // session.
                getDefaultPayment()
            }
        } else if (api_name.equals("booking_make_api")) {
            if (response == "failed") {
                if (mLoader != null)
                    mLoader!!.dismiss()
                var message = getString(R.string.api_failure_toast_label)
                showToast(message)
            } else {
                if (mLoader != null)
                    mLoader!!.dismiss()
                parseBookRideResponse(response)
            }
        }
    }

    /**
     * Parse Book Ride Api Response
     * */

    @SuppressLint("SetTextI18n")
    private fun parseBookRideResponse(responseStr: String) {
        try {
            val `object` = JSONObject(responseStr)
            // is_dead marks an ended session and takes precedence over status.
            if (`object`.has("is_dead")) {
                FunUtils().sessionOutToast(getApplicationContext())
            } else {
                // status 1 means the booking was created, 4 sends the user to choose a payment
                // method, and 6 shows the server's text in a plain alert. Any other status shows
                // response in an error alert, or message when response is absent, because
                // getString throws for a missing key.
                if (`object`.getString("status").equals("1")) {
                    // Session item details and the selected helper count are reset before the
                    // reply is used, for both scheduled and immediate bookings.
                    mSessionManager?.setItemDetails("","")
                    mSessionManager?.setSelectedHelper("0")
                    val responseObject = Gson().fromJson(`object`.getString("response"), ResponseModal::class.java)

                    // type 1 is a scheduled booking: session and Realm drafts are cleared, and a
                    // success alert carries the intent back to BookingLandingActivity. Any other
                    // type opens TimerPage with the ride id and the response and retry times.
                    if (responseObject.type.equals("1")) {
                        mSessionManager?.clearItemAndEquipmentsDetailsAndHelperCount()
                        showRideLaterAlert(responseObject.message, responseObject.rideId!!)
                    } else {
                        var retryTime = responseObject.retryTime
                        var intentTimer = Intent(mContext, TimerPage::class.java)
                        intentTimer.putExtra("rideId", responseObject.rideId)
                        intentTimer.putExtra("responseTime", responseObject.responseTime)
                        intentTimer.putExtra("retryTime", responseObject.retryTime)
                        startActivity(intentTimer)
                    }
                } else if (`object`.getString("status").equals("4")) {
                    var intent = Intent(getApplicationContext(), PaymentMethodsActivity::class.java)
                    intent.putExtra("intent_from_page", "1")
                    intent.putExtra("ride_id", "")
                    intent.putExtra("from_page", "others")
                    startActivity(intent)
                } else {
                    if(`object`.getString("status").equals("6")) {
                        val commonAlert : CommonAlert = CommonAlert(this)
                        commonAlert.singleButtonAlert(R.drawable.ic_exclamatory, getString(R.string.app_name), `object`.getString("response"), getString(R.string.ok), null,false)
                    } else {
                        var errorMsg = "";
                        try {
                            errorMsg = `object`.getString("response")
                            showErrorAlert(errorMsg)
                        } catch (ae : Exception) {
                            ae.printStackTrace()
                            errorMsg = `object`.getString("message")
                            showErrorAlert(errorMsg)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON or a missing key stops parsing here with only a stack trace.
            e.printStackTrace()
        }
    }

    private fun showRideLaterAlert(message: String, rideId: String) {
        /**
         * Clear item details and create new booking
         * */
        realmControllerItemInfo?.clearAll()
        realmControllerFewItems?.clearAll()
        realmControllerHouseHolds?.clearAll()

        // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK starts
        // BookingLandingActivity as the only activity of a cleared task, so Back cannot return to
        // the booking screens.
        var intent = Intent(mContext, BookingLandingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        var commonAlert = CommonAlert(this)
        commonAlert.singleButtonAlert(R.drawable.ic_exclamatory, getString(R.string.success), message, getString(R.string.done), intent)
    }

    /**
     * Shows booking replies whose status is neither 1, 4 nor 6, with no follow-up intent.
     */
    private fun showErrorAlert(message: String) {
        var commonAlert = CommonAlert(this)
        commonAlert.singleButtonAlert(R.drawable.ic_exclamatory, getString(R.string.app_name), message, getString(R.string.done), null)
    }

    /**
     * Get Estimate Api Parser
     * */
    private fun getEstimateApiParser(response: String) {
        // The outer JSONObject is built before the try, so text that cannot be parsed throws out
        // to ApiResult instead of reaching the catch below.
        var jsonObject = JSONObject(response)
        try {
            var status = jsonObject.getString("status")
            if (status.equals("1")) {
                var responseObject = jsonObject.getJSONObject("response")
                var currency = responseObject.getString("currency")
                // A null symbol from CurrencyCodeToSymbol throws at the !!; the catch absorbs it
                // and no range is shown.
                currency_symbol = CurrencyCodeToSymbol.getCurrencySymbol(currency)!!

                var etaObject = responseObject.getJSONObject("eta")
                if (etaObject is JSONObject) {
                    // An eta object makes the helper and equipment controls visible before the
                    // values are read.
                    group_item_info_helper.visibility = View.VISIBLE
                    group_add_equipment.visibility = View.VISIBLE

                    // Amounts can carry thousands separators, so commas are stripped: 1,250.50
                    // becomes 1250.5. Missing fields default to 0, and the other numeric fields
                    // are parsed as they arrive.
                    est_min_amount = etaObject.optString("min_amount", "0").replace(",", "").toDouble()
                    service_tax = etaObject.optString("service_tax", "0").toDouble()
                    helper_cost_time = etaObject.optString("helper_cost_time", "0").toDouble()
                    load_unload_charge_helper = etaObject.optString("load_unload_charge_helper", "0").toDouble()
                    est_max_amount = etaObject.optString("max_amount", "0").replace(",", "").toDouble()
                    est_helper_cost = etaObject.optString("helper_cost", "0").toDouble()
                    helper_count = etaObject.optString("helper_count", "0").toInt()

                    // Distance and timing values are kept exactly as received;
                    // startServiceBookingMakeApi sends them later.
                    est_distance = etaObject.optString("distance", "")
                    travel_time = etaObject.optString("travel_time", "")

                    distance_cal = etaObject.optString("distance_cal", "")
                    load_mins = etaObject.optString("load_mins", "")
                    unload_mins = etaObject.optString("unload_mins", "")
                    category = etaObject.optString("category", "")

                    // The range is computed at once with the current helper count and then saved.
                    etaCalculation()
                }
            } else if (status.equals("0")) {
                // status 0 hides the helper controls and shows the server's text as a toast; the
                // estimate label stays as it was.
                group_item_info_helper.visibility = View.GONE
                var response = jsonObject.getString("response")
                Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun etaCalculation() {
        // Adds the per-helper time and load/unload charges to the base minimum, then adds service
        // tax as a percentage. With helper_cost_time 10, load_unload_charge_helper 5, 2 helpers,
        // est_min_amount 100 and service_tax 10, the minimum is (20+10+100)×1.1 = 143 and the
        // maximum is 178.75, shown as 143.00 - 178.75 with the currency symbol.
        var serviceCharge = 0.0
        var charge_helper_time = helper_cost_time * mHelperCount
        var charge_load_unload = load_unload_charge_helper * mHelperCount

        var min_eta = charge_helper_time+charge_load_unload+est_min_amount
        serviceCharge = min_eta * service_tax / 100
        min_eta = min_eta+serviceCharge

        // Upper estimate is 25% above the minimum
        var max_eta = min_eta*25/100+min_eta
        tv_item_info_order_est_label.visibility = View.GONE
        tv_item_info_order_est.visibility = View.VISIBLE
        tv_item_info_order_est.text = currency_symbol+String.format("%.2f", min_eta)+" - "+currency_symbol+String.format("%.2f", max_eta)
        // A computed range is the only thing that enables ordering.
        placeOrderStatusChange(true)
        //Realm DB
        realmControllerItemInfo?.clearAll()
        // Item info keeps a single row: the old row is cleared and a new one is written from the
        // views' current text, the schedule values and the computed amounts, so the saved row
        // matches what is shown.
        realmControllerItemInfo?.addItemInfo(tv_item_info_add_items.text.toString(), tv_item_info_helpers_count.text.toString(), tv_item_info_order_est.text.toString(),
            mItemType, mDeliveryType, scheduleLaterSelectedDate, scheduleLaterSelectedTime, mPickupAddress, mDropAddress,
            mPickupShortAddress, mDropShortAddress, mSourceLat.toString(), mSourceLng.toString(), mDestinationLat.toString(),
            mDestinationLng.toString(), min_eta.toString(), max_eta.toString(), est_distance, mCubicCapacity.toString())

        // addItemInfo takes no equipment argument, so a non-empty list is written into the new row
        // separately; an empty list leaves the equipment text unchanged.
        if (this.mEquipmentArray!!.size > 0){
            var equipment_array_data = Gson().toJson(mEquipmentArray)
            realmControllerItemInfo?.updateEquipmentData(equipment_array_data)

            tv_item_info_equipment.text = mEquipmentArray!!.size.toString()+" "+resources.getString(R.string.equipment_added)
        }
    }

    /**
     * Set Source & Destination Markers
     * */
    private fun setMarker() {
        // Clearing the map also removes any route polyline, which only a later route reply draws
        // again.
        if (mGoogleMap != null)
            mGoogleMap!!.clear()
        // If either point is missing, only the clear happens.
        if ((mPickupLatlng == null) || (mDropLatlng == null)) {
        } else {
            pickUpMarker = mGoogleMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_green)).anchor(0.5f, 0.5f).position(mPickupLatlng!!))
            if (mGoogleMap != null) {
                // The camera jumps to the pickup at zoom 17, before any bounds fit.
                mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(pickUpMarker!!.position.latitude, pickUpMarker!!.position.longitude)).zoom(17f).build()))
            }
            dropMarker = mGoogleMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red)).anchor(0.5f, 0.5f).position(mDropLatlng!!))
            println("--------marker start${pickUpMarker!!.position}" + " drop" + "${dropMarker!!.position}" + "sssss" + "${pickUpMarker!!.position}" + "ddd" + "${dropMarker!!.position}")
        }
    }

    /**
     * Zooming part
     * */
    private fun mapMarkersZoom() {
        // A missing point, or a pickup latitude of exactly 0.0 (the unset default), redraws the
        // markers and requests the route instead of zooming.
        if ((mPickupLatlng == null) || (mDropLatlng == null) || (mPickupLatlng!!.latitude == 0.0)) {
            setMarker()
            startServiceRouteApi()
        } else if (wayPointsBuilder != null) {
            // Both endpoints are added to the route bounds, so the markers stay inside the fitted
            // view.
            wayPointsBuilder!!.include(mPickupLatlng!!)
            if (wayPointsBuilder != null)
                wayPointsBuilder!!.include(mDropLatlng)
            bounds = wayPointsBuilder?.build()
            // Both zoom methods read the map view's measured size, so they only fit properly after
            // layout; a map view that has not been measured yet gives 0.
            val width = mapFragment?.view!!.measuredWidth.toFloat()
            val height = mapFragment?.view!!.measuredHeight.toFloat()
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val deviceHeight = metrics.heightPixels
            val devideWidth = metrics.widthPixels
            paddingH = (height * (percentageHeightRouteMap / 100f)).toInt()
            paddingW = (width * (percentageWidthRouteMap / 100f)).toInt()
            // Fits the bounds into 95% × 70% of the map view, with inner padding of 8% of the
            // screen width; on a 1080 px wide screen that is 86 px.
            val newLatLngBounds = CameraUpdateFactory.newLatLngBounds(bounds, paddingW, paddingH, (devideWidth * 0.08).toInt())
            if (mGoogleMap != null) {
                mGoogleMap!!.animateCamera(newLatLngBounds)
            }
        } else {
            setMarker()
            startServiceRouteApi()
        }
    }

    /**
     * Zooming part
     * */
    private fun mapRouteZoom() {
        // The same fit as mapMarkersZoom, but without adding the endpoints and with 5% padding (54
        // px on a 1080 px screen). It runs from routeResult or when isRouteAvail is set, and both
        // follow a successful route reply that supplied wayPointsBuilder.
        bounds = wayPointsBuilder?.build()
        val width = mapFragment?.view!!.measuredWidth.toFloat()
        val height = mapFragment?.view!!.measuredHeight.toFloat()
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val deviceHeight = metrics.heightPixels
        val devideWidth = metrics.widthPixels

        paddingH = (height * (percentageHeightRouteMap / 100f)).toInt()
        paddingW = (width * (percentageWidthRouteMap / 100f)).toInt()

        val newLatLngBounds = CameraUpdateFactory.newLatLngBounds(bounds, paddingW, paddingH, (devideWidth * 0.05).toInt())
        if (mGoogleMap != null) {
            mGoogleMap!!.animateCamera(newLatLngBounds)
        }
    }

    /**
     * Schedule For Later
     * */
    //1. Init BottomSheet
    private fun initBottomSheetScheduleLater() {
        // BottomSheetBehavior.from throws unless schedule_later_bottom_sheet_layout carries a
        // bottom sheet behavior.
        bottomSheetBehaviorScheduleLater = BottomSheetBehavior.from(schedule_later_bottom_sheet_layout)
        if (bottomSheetBehaviorScheduleLater != null) {
            (bottomSheetBehaviorScheduleLater as BottomSheetBehavior<ConstraintLayout>).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // The dim overlay close_bg_view_schedule_later follows the sheet: it is shown when
                // the sheet expands and hidden when it collapses.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            close_bg_view_schedule_later.visibility = View.GONE
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            close_bg_view_schedule_later.visibility = View.VISIBLE
                        }
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            // Dragging is not allowed; keep the sheet expanded
                            bottomSheetBehaviorScheduleLater?.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                        BottomSheetBehavior.STATE_SETTLING -> {
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    // 2. OnClick Confirm and Cancel
    fun onClickConfirmScheduleLater(view: View) {
        // Public with a single View parameter, which is the form android:onClick layout handlers
        // take. It sets a scheduled delivery before validation so the booking request carries type
        // 1, then toggles the sheet closed whether or not validation passed.
        mDeliveryType = "1"
        validateBookingMake()

        bottomSheetBehaviorScheduleLater()
    }

    fun onClickCancelScheduleLater(view: View) {
        // Cancelling resets the order to book-now and toggles the sheet closed.
        mDeliveryType = "0"
        bottomSheetBehaviorScheduleLater()
    }

    // 3. Set Current Time and Date
    private fun setCurrentTimeBottomSheet() {
        // Calendar.HOUR gives 0 to 11, so 0 is shown as 12. At 10:50 PM, 75 minutes ahead gives
        // HOUR 0, which shows as 12:05 AM.
        mCurrentCalendar = Calendar.getInstance()
        mCurrentCalendar?.add(Calendar.MINUTE, scheduleLaterIncrementalMins)
        var hour = mCurrentCalendar?.get(Calendar.HOUR)
        var mins = mCurrentCalendar?.get(Calendar.MINUTE)

        if (hour == 0) {
            hour = 12
        }
        // Hours and minutes are zero-padded to two digits, so 7 and 5 become 07:05.
        val hourStr = if (hour!! < 10) "0$hour" else hour.toString()
        val minuteStr = if (mins!! < 10) "0$mins" else mins.toString()
        val time_am_pm = if (mCurrentCalendar?.get(Calendar.AM_PM) == 0) "AM" else "PM"

        scheduleLaterSelectedTime = hourStr + ":" + minuteStr + " " + time_am_pm
        tv_schedule_later_time.text = scheduleLaterSelectedTime
    }

    /*Current Date Process*/
    private fun setCurrentDateBottomSheet() {
        // Formats mCurrentCalendar from setCurrentTimeBottomSheet, so a default time past midnight
        // also moves the date to the next day.
        tv_schedule_later_date.text = date_format.format(mCurrentCalendar?.time)
        scheduleLaterSelectedDate =  date_format_api.format(mCurrentCalendar?.time)
    }

    /* Bottom Sheet Display and Gone */
    private fun bottomSheetBehaviorScheduleLater() {
        // Toggles the sheet: an expanded sheet collapses and hides the overlay, and any other
        // state expands it.
        if (bottomSheetBehaviorScheduleLater != null && bottomSheetBehaviorScheduleLater!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            close_bg_view_schedule_later.visibility = View.GONE
            bottomSheetBehaviorScheduleLater?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetBehaviorScheduleLater?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /*Close Bottom Sheet Schedule Later*/
    fun closeBottomSheetScheduleLater(view: View) {
        // Tapping the overlay hides it and toggles the sheet, which collapses the sheet when it is
        // expanded.
        close_bg_view_schedule_later.visibility = View.GONE
        bottomSheetBehaviorScheduleLater()
    }

    /*Time Picker*/
    fun timePickerDialog() {
        // Starts at the sheet's default time; mCurrentCalendar is read with !!, so this works only
        // after setCurrentTimeBottomSheet has run.
        val calendar_hour = mCurrentCalendar?.get(Calendar.HOUR_OF_DAY)
        val calendar_minute = mCurrentCalendar?.get(Calendar.MINUTE)
        TimePickerDialog(this, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(p0: TimePicker?, hourOfDay: Int, minute: Int) {
                var hour = hourOfDay
                var mins = minute

                var time_am_pm = "AM"
                // Converts the 24-hour value to the same 12-hour form as the default: 13 gives 01
                // PM, 0 gives 12 AM, 12 gives 12 PM and 9 gives 09 AM.
                if (hour > 12) {
                    hour = hour - 12
                    time_am_pm = "PM"
                } else if (hour == 0) {
                    hour = hour + 12
                    time_am_pm = "AM"
                } else if (hour == 12) {
                    time_am_pm = "PM"
                } else {
                    time_am_pm = "AM"
                }
                val hourStr = if (hour < 10) "0$hour" else hour.toString()
                val minuteStr = if (mins < 10) "0$mins" else mins.toString()

                scheduleLaterSelectedTime = hourStr+":"+minuteStr+" "+time_am_pm
                tv_schedule_later_time.text = scheduleLaterSelectedTime
            }
        }, calendar_hour!!, calendar_minute!!, false).show()
    }

    /*Date Picker*/
    fun datePickerDialog() {
        // Opens on today's date; the listener writes both the API form and the shown form of the
        // picked date.
        var calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog: DatePickerDialog
        datePickerDialog = DatePickerDialog(mContext, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                mSelectedCalendar = Calendar.getInstance()
                mSelectedCalendar?.set(Calendar.YEAR, year)
                mSelectedCalendar?.set(Calendar.MONTH, month)
                mSelectedCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                scheduleLaterSelectedDate = date_format_api.format(mSelectedCalendar?.time)
                tv_schedule_later_date.text = date_format.format(mSelectedCalendar?.time)

            }
        }, year, month, day)

        // The earliest selectable day is today, and the latest is a fixed number of milliseconds
        // after the current time.
        datePickerDialog.datePicker.minDate = Date().time
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis + 1088640000

        datePickerDialog.show()
    }

    fun startServiceEstimateGetApi() {
        // Offline, nothing is sent and the loader stays hidden, so the estimate label remains in
        // place.
        if (AppUtils.isConnectedToInternet(mContext)) {
            if (mLoader != null)
                mLoader!!.show()

            var intent = Intent(getApplicationContext(), ApiHitIntentService::class.java)
            intent.putExtra("api_name", "get_estimate_api")
            intent.putExtra("pickup_address", mPickupShortAddress)
            intent.putExtra("drop_address", mDropShortAddress)
            intent.putExtra("pickup_lat", mSourceLat.toString())
            intent.putExtra("pickup_lng", mSourceLng.toString())
            intent.putExtra("drop_lat", mDestinationLat.toString())
            intent.putExtra("drop_lng", mDestinationLng.toString())
            intent.putExtra("item", mItemType)
            intent.putExtra("room_count", mRoomCount)

            intent.putExtra("cubic_capacity", mCubicCapacity.toString())
            // The helper count is read from the view text, which onActivityResult has just set to
            // the starting count.
            intent.putExtra("helper_count", tv_item_info_helpers_count.text.toString())
            intent.putExtra("action", "freeestimation")
            startService(intent)
        }
    }

    fun startServiceBookingMakeApi() {
        // Sends the delivery type, the schedule values and the timing fields from the last parsed
        // estimate; for book-now, the date and time are whatever the sheet last set, or empty.
        if (AppUtils.isConnectedToInternet(mContext)) {
            if (mLoader != null)
                mLoader!!.show()

            var intent = Intent(getApplicationContext(), ApiHitIntentService::class.java)
            intent.putExtra("api_name", "booking_make_api")
            intent.putExtra("delivery_type", mDeliveryType)
            intent.putExtra("pickup_date", scheduleLaterSelectedDate)
            intent.putExtra("pickup_time", scheduleLaterSelectedTime)

            intent.putExtra("travel_time", travel_time)
            intent.putExtra("distance_cal", distance_cal)
            intent.putExtra("load_mins", load_mins)
            intent.putExtra("unload_mins", unload_mins)
            intent.putExtra("category", category)

            startService(intent)
        }
    }

    /**
     * Get Default Card
     * */
    private fun getDefaultPayment() {
        // Reads the stored payment type. Empty shows add_payment and hides the icon; card shows
        // the card number and its image through Glide; paypal shows the PayPal label with the
        // stored image. Any other non-empty type shows the icon and leaves the text unchanged.
        var payment_type : String? = mSessionManager?.getPaymentType()
        var card_image : String? = mSessionManager?.getCardImage()
        if(payment_type != "") {
            iv_item_info_payment_method_type.visibility = View.VISIBLE
            if(payment_type == "card") {
                var card_number : String? = mSessionManager?.getCardNumber()
                tv_item_info_payment_method.text = card_number
                Glide.with(mContext).load(card_image).into(iv_item_info_payment_method_type)
            } else if(payment_type == "paypal") {
                tv_item_info_payment_method.text = getString(R.string.pay_pal)
                Glide.with(mContext).load(card_image).into(iv_item_info_payment_method_type)
            }
        } else{
            tv_item_info_payment_method.text = getString(R.string.add_payment)
            iv_item_info_payment_method_type.visibility = View.GONE
        }
    }

    /**
     * Enables or disables place order and schedule later together and swaps their backgrounds to
     * match.
     */
    private fun placeOrderStatusChange(status: Boolean) {
        if (status) {
            tv_item_info_place_order.isEnabled = true
            iv_item_info_schedule_later.isClickable = true
            tv_item_info_place_order.setBackgroundResource(R.drawable.bg_item_info_place_order_tv)
            iv_item_info_schedule_later.setBackgroundResource(R.drawable.bg_item_info_schedule_later_iv)
        } else {
            tv_item_info_place_order.isEnabled = false
            iv_item_info_schedule_later.isClickable = false
            tv_item_info_place_order.setBackgroundResource(R.drawable.bg_item_info_place_order_disable_tv)
            iv_item_info_schedule_later.setBackgroundResource(R.drawable.bg_item_info_schedule_later_disable_iv)
        }
    }

    /**
     * Set in onCreate to the most recently created instance; the lint check for an Activity held
     * in a static field is suppressed.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var itemInfoActivity : Activity? = null
    }

    /**
     * A draft counts as filled when its first row has any of the listed fields non-empty; an empty
     * list returns false.
     */
    private fun validateFewItems(): Boolean {
        var items = realmControllerFewItems?.getFewItems()
        var isValidate = false

        if (items!!.size > 0) {
            if (!items[0]?.item_name.equals(""))
                isValidate = true
            else if (!items[0]?.item_quantity.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_weight.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_length.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_width.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_height.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_image_name.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_pickup_instructions.equals("")) {
                isValidate = true
            } else if (!items[0]?.item_drop_instructions.equals("")) {
                isValidate = true
            }
            return isValidate
        }
        return false
    }

    /**
     * Same test for households, over the image uri, image name and the two instruction fields of
     * the first row.
     */
    private fun validateHouseHolds(): Boolean {
        var items = realmControllerHouseHolds?.getHouseHolds()
        var isValidate = false

        if (items!!.size > 0) {
            if (!items[0]?.item_image_uri.equals(""))
                isValidate = true
            else if (!items[0]?.item_image_name.equals(""))
                isValidate = true
            else if (!items[0]?.item_pickup_instructions.equals(""))
                isValidate = true
            else if (!items[0]?.item_drop_instructions.equals(""))
                isValidate = true
            return isValidate
        }
        return false
    }

    private fun setEquimentArray(equipment_array_data : String) {
        // The cleared list is replaced by the newly parsed one; an empty text keeps an empty list.
        this.mEquipmentArray!!.clear()
        // TypeToken keeps the generic element type, so Gson builds EquipmentModel objects instead
        // of plain maps.
        val listType = object : TypeToken<ArrayList<EquipmentModel>>() {}.type
        this.mEquipmentArray = Gson().fromJson<ArrayList<EquipmentModel>>(equipment_array_data, listType) ?: ArrayList()
    }
}
