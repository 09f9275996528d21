/*
 * Shows the details of one booked delivery, read from a JSON string passed in the launching Intent
 * under the "response" key. onCreate creates a SessionManager, calls its loadagain with "0",
 * starts an empty row list and calls GetData. GetData parses the JSON once and writes the driver,
 * address, helper, instruction, item, room and equipment values straight into the layout's views.
 * Items and rooms share one list, tripfulldata, which is shown through a trippageexpandadapter,
 * while special equipment gets its own EquipmentAdapter. The driver phone found while parsing is
 * kept in a field, and the call button reads it later.
 */
package com.ellavel.user.booking.tracking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.ellavel.user.R
import com.ellavel.user.booking.tracking.Modal.documentpageModel
import com.ellavel.user.booking.tracking.adapter.EquipmentAdapter
import com.ellavel.user.booking.tracking.adapter.trippageexpandadapter
import com.ellavel.user.booking.tracking.interfaces.DocumentAdapterOnClickListener
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.Summary
import com.ellavel.user.session.SessionManager

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

/**
 * The screen is filled once, in onCreate, and is never refreshed. To show a different booking,
 * start the activity again with a new "response" extra.
 */
class TripItemInfoActivity :AppCompatActivity(){
    var offset = 1
    private var sessionManager: SessionManager?=null
    /**
     * Order matters here: tripfulldata has to be assigned before GetData runs, because GetData
     * adds rows to it. Reading the lateinit field before that would throw
     * UninitializedPropertyAccessException. The two click listeners are set after parsing, but
     * they read driverPhone only when tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_item_info)
        sessionManager = SessionManager(this)
        sessionManager!!.loadagain("0")
        tripfulldata = ArrayList()
        GetData()
        findViewById<ImageView>(R.id.documentpageback).setOnClickListener { finish() }
        findViewById<CircleImageView>(R.id.calphone).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed. driverPhone is read when the button is tapped, so
            // the value GetData stored is the one used.
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$driverPhone")
            startActivity(callIntent)
        }
    }

    /**
     * Starts empty and is set only when driver_profile has entries.
     */
    var driverPhone = ""
    /**
     * Fills the views in the order the JSON is read. getString, getJSONObject and getJSONArray
     * throw JSONException when a key is missing, so one absent key stops everything after it.
     * ride_carry_to_flight is the exception: optString makes it fall back to an empty string
     * instead. The final scroll to the top runs whether parsing worked or not.
     */
    private fun GetData() {
        fullresponse = intent.getStringExtra("response")
        // The literal "failed" skips parsing entirely and leaves the layout's default texts in
        // place.
        if (fullresponse != "failed") {
            var response: JSONObject
            try {
                response = JSONObject(fullresponse)
                // Only a status of "1" fills the screen. getString also turns a numeric 1 into
                // "1", so a status sent as a number or as a string both match.
                if (response.getString("status") == "1") {
                    val rideDetails = response.getJSONObject("response")
                    val driverprofile = rideDetails.getJSONObject("driver_profile")
                    // An empty driver_profile skips the name, rating, photo and phone, and also
                    // the ride id header. driverPhone then stays empty and the dial button opens
                    // the dialer with no number.
                    if (driverprofile.length() > 0) {
                        val driverName = driverprofile.getString("driver_name")
                        val driverReview = driverprofile.getString("driver_review")
                        val driverimage = driverprofile.getString("driver_image")
                        val phonenumber = driverprofile.getString("phone_number")
                        val usernamet = findViewById<CustomTextViewRegular>(R.id.usernamet)
                        usernamet.text = driverName
                        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
                        // A driver_review that is not a number (empty or null for a driver
                        // without ratings) shows no stars.
                        ratingBar.rating = driverReview.toFloatOrNull() ?: 0f
                        val requestOptions = RequestOptions()
                        requestOptions.placeholder(R.drawable.nouserimg)
                        requestOptions.error(R.drawable.nouserimg)
                        Glide.with(applicationContext).setDefaultRequestOptions(requestOptions).load(driverimage).into(
                            findViewById<CircleImageView>(R.id.profileimage)
                        )
                        driverPhone = phonenumber
                        val tripitem_id_header = findViewById<CustomTextViewRegular>(R.id.tripitem_id_header)
                        // Built as the delivery_id label, a colon, then the ride id, for example
                        // "<label>: 123". It sits inside the driver check, so it is filled only
                        // when a driver is present.
                        tripitem_id_header.text = "${getString(R.string.delivery_id)}: ${rideDetails.getString("ride_id")}"
                    }
                    val pickup_loc = rideDetails.getJSONObject("pickup")
                    val drop_loc = rideDetails.getJSONObject("drop")
                    val pickupAddress = pickup_loc.getString("location")
                    val dropAddress = drop_loc.getString("location")
                    val pickupinstruction = rideDetails.getString("pickup_description")
                    val dropinstruction = rideDetails.getString("drop_description")
                    // Unlike the other fields, a missing ride_carry_to_flight key is allowed; it
                    // shows as empty text instead of failing the parse.
                    val ride_carry_to_flight = rideDetails.optString("ride_carry_to_flight", "")
                    val flights_txt = findViewById<CustomTextViewRegular>(R.id.flights_txt)
                    flights_txt.text = ride_carry_to_flight
                    val pickuplocation = findViewById<CustomTextViewRegular>(R.id.pickuplocation)
                    pickuplocation.text = pickupAddress
                    val droplocation = findViewById<CustomTextViewRegular>(R.id.droplocation)
                    droplocation.text = dropAddress
                    // no_of_helper is optional. If it is absent, helpercount keeps whatever text
                    // the layout gives it. A value of "0" shows the no-helpers message, and any
                    // other value, for example "2", shows the helpers label followed by ": 2".
                    if (rideDetails.has("no_of_helper")) {
                        if (rideDetails.getString("no_of_helper") == "0") {
                            val helpercount = findViewById<CustomTextViewRegular>(R.id.helpercount)
                            helpercount.text = getString(R.string.trip_item_info_no_helpers_assigned)
                        } else {
                            val helpercount = findViewById<CustomTextViewRegular>(R.id.helpercount)
                            helpercount.text = "${getString(R.string.trip_item_info_no_of_helpers)}: ${rideDetails.getString("no_of_helper")}"
                        }
                    }
                    val instruction = findViewById<CustomTextViewRegular>(R.id.instruction)
                    instruction.text = pickupinstruction
                    // Both branches set visibility explicitly, so the pickup instruction block
                    // shows if and only if the instruction is non-empty. The drop instruction
                    // block below follows the same rule.
                    if (pickupinstruction == "") {
                        val descfullhide = findViewById<LinearLayout>(R.id.descfullhide)
                        descfullhide.visibility = View.GONE
                        val hidedesdf = findViewById<LinearLayout>(R.id.hidedesdf)
                        hidedesdf.visibility = View.GONE
                    } else {
                        val descfullhide = findViewById<LinearLayout>(R.id.descfullhide)
                        descfullhide.visibility = View.VISIBLE
                        val hidedesdf = findViewById<LinearLayout>(R.id.hidedesdf)
                        hidedesdf.visibility = View.VISIBLE
                    }
                    val instruction1 = findViewById<CustomTextViewRegular>(R.id.instruction1)
                    instruction1.text = dropinstruction
                    if (dropinstruction == "") {
                        val descfullhide = findViewById<LinearLayout>(R.id.descfullhide1)
                        descfullhide.visibility = View.GONE
                        val hidedesdf = findViewById<LinearLayout>(R.id.hidedesdf1)
                        hidedesdf.visibility = View.GONE
                    } else {
                        val descfullhide = findViewById<LinearLayout>(R.id.descfullhide1)
                        descfullhide.visibility = View.VISIBLE
                        val hidedesdf = findViewById<LinearLayout>(R.id.hidedesdf1)
                        hidedesdf.visibility = View.VISIBLE
                    }
                    // "item" is required: if the key is missing, the rooms and equipment below are
                    // never filled.
                    val item_array = rideDetails.getJSONArray("item")
                    if (item_array.length() > 0) {
                        val itemss1 = findViewById<CustomTextViewRegular>(R.id.itemss)
                        val itemsStringName = getString(R.string.trip_item_info_page_items_label)
                        // toUpperCase with no argument uses the device's default locale.
                        itemss1.text = itemsStringName.toUpperCase()
                        val size_a = item_array.length()
                        for (m in 0 until size_a) {
                            val objectitem = item_array.getJSONObject(m)
                            val itemName = objectitem.getString("item_name")
                            val quantity = objectitem.getString("quantity")
                            val weight = objectitem.getString("weight")
                            val image = objectitem.getString("image")
                            val length = objectitem.getString("length")
                            val width = objectitem.getString("width")
                            val height = objectitem.getString("height")
                            // The leading 1 marks rows built from items, as against 2 for room
                            // rows. The last four fields are left empty.
                            tripfulldata.add(documentpageModel(1, itemName, quantity, weight, image, length, width, height, "", "", "", ""))
                        }
                        // The callback body is empty, so anything the adapter reports through it
                        // is ignored.
                        listViewAdapter = trippageexpandadapter(this@TripItemInfoActivity, tripfulldata, object :
                            DocumentAdapterOnClickListener {
                            override fun onItemClickListener(
                                view: View, id: String, fileName: String, name: String
                                , expiryDate: String, hasExp: String, hasreq: String, exdate: String
                            ) {
                            }
                        })
                        val documentlisdsst = findViewById<ExpandableHeightListView>(R.id.documentlisdsst)
                        documentlisdsst.setAdapter(listViewAdapter)
                        val documentlisdsst1 = findViewById<ExpandableHeightListView>(R.id.documentlisdsst)
                        // setExpanded(true) makes the list lay out every row at full height, so
                        // the outer ScrollView does the scrolling.
                        documentlisdsst1.setExpanded(true)
                    }
                    // Rooms are added to the same tripfulldata as items. If both arrays are
                    // non-empty, the header shows the rooms label in place of the items label, and
                    // the adapter is rebuilt over the combined list. For example, 2 items and 3
                    // rooms give 5 rows, items first.
                    val room_array = rideDetails.getJSONArray("room")
                    if (room_array.length() > 0) {
                        val itemss1 = findViewById<CustomTextViewRegular>(R.id.itemss)
                        val roomssStringName = getString(R.string.trip_item_info_rooms)
                        itemss1.text = roomssStringName.toUpperCase()
                        val size_a = room_array.length()
                        for (m in 0 until size_a) {
                            val objectitem = room_array.getJSONObject(m)
                            // The room number is the index plus one, so the first room (index 0)
                            // gets the suffix 1.
                            val roomstring = "${getString(R.string.trip_item_info_room).toUpperCase()}${m + 1}"
                            val image = objectitem.getString("image")
                            tripfulldata.add(documentpageModel(2, roomstring, "", "", image, "", "", "", "", "", "", ""))
                        }
                        listViewAdapter = trippageexpandadapter(this@TripItemInfoActivity, tripfulldata, object :
                            DocumentAdapterOnClickListener {
                            override fun onItemClickListener(
                                view: View, id: String, fileName: String, name: String, expiryDate: String, hasExp: String, hasreq: String, exdate: String
                            ) {
                            }
                        })
                        val documentlisdsst = findViewById<ExpandableHeightListView>(R.id.documentlisdsst)
                        documentlisdsst.setAdapter(listViewAdapter)
                        val documentlisdsst1 = findViewById<ExpandableHeightListView>(R.id.documentlisdsst)
                        documentlisdsst1.setExpanded(true)
                    }
                    // special_equipment is required in the same way as item and room. Only its
                    // titles are shown, because value is always set to an empty string.
                    val equipmentArray = rideDetails.getJSONArray("special_equipment")
                    // equipmentList is typed as a read-only List but backed by an ArrayList, so
                    // the cast below is needed to add to it. The clear has nothing to remove on a
                    // fresh list.
                    val equipmentList: List<Summary> = ArrayList()
                    if (equipmentArray.length() > 0) {
                        (equipmentList as ArrayList<Summary>).clear()
                        val size_a = equipmentArray.length()
                        for (m in 0 until size_a) {
                            val equipmentItem = Summary()
                            val objectitem = equipmentArray.getJSONObject(m)
                            equipmentItem.title = objectitem.getString("title")
                            equipmentItem.value = ""
                            equipmentList.add(equipmentItem)
                        }
                        val equipmentAdapter = EquipmentAdapter(this@TripItemInfoActivity, equipmentList)
                        val equipmentlisdsst = findViewById<ExpandableHeightListView>(R.id.equipmentlisdsst)
                        equipmentlisdsst.adapter = equipmentAdapter
                        val equipmentlisdsst1 = findViewById<ExpandableHeightListView>(R.id.equipmentlisdsst)
                        equipmentlisdsst1.isExpanded = true
                        // The equipment section is made visible only when at least one entry
                        // exists; otherwise it keeps its layout visibility.
                        val equipment_lnr = findViewById<LinearLayout>(R.id.equipment_lnr)
                        equipment_lnr.visibility = View.VISIBLE
                        val equipmentlisdsst2 = findViewById<ExpandableHeightListView>(R.id.equipmentlisdsst)
                        equipmentlisdsst2.visibility = View.VISIBLE
                    }
                }
            } catch (e: JSONException) {
                // A malformed response leaves the remaining fields unfilled.
            }
        }
        // Runs after every path, including a failed or non-"1" response, so the screen always
        // opens scrolled to the top.
        val scrollView = findViewById<ScrollView>(R.id.fullscrol)
        scrollView.smoothScrollTo(0, 0)
    }


    /**
     * Assigned only when items or rooms exist. It is never read after assignment in this class, so
     * leaving it uninitialized does not throw.
     */
    lateinit var listViewAdapter: trippageexpandadapter
    /**
     * Holds the raw extra that GetData parses.
     */
    var fullresponse = ""
    /**
     * Owned by this activity. It is filled only by GetData and is shared by every
     * trippageexpandadapter built there.
     */
    lateinit var tripfulldata: ArrayList<documentpageModel>
}
