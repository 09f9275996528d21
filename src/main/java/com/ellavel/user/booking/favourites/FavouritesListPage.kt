/*
 * Shows the user's saved favourite locations, fetched from the server, and returns the chosen one
 * to the calling activity as its result. onCreate reads the caller's address and coordinates from
 * the intent and wires the views; onResume fetches the list again each time the screen comes back,
 * so changes made in AddFavouritesPage appear. Fetch and delete both check connectivity first,
 * then send a Retrofit call kept in apiCall. They share the loader dialog and a retry counter that
 * is reset from the session after each response. Taps on a row's options, edit and delete icons,
 * or anywhere else on the row, all go through one listener.
 */
package com.ellavel.user.booking.favourites

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ellavel.user.R
import com.ellavel.user.booking.favourites.modal.Location
import com.ellavel.user.booking.favourites.modal.LocationsList
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavouritesListPage : AppCompatActivity(), View.OnClickListener {

    private var mContext: Activity? = null
    private var mSessionManager: SessionManager? = null
    /**
     * Number of times a failed call may still be re-sent; loaded from SessionManager in init and
     * after every response, and decremented in onFailure.
     */
    private var mRetryCount = 0

    /**
     * Holds only the latest call, so a delete sent after a fetch replaces it and onDestroy cancels
     * just that one.
     */
    private var apiCall: Call<ResponseBody>? = null
    private var mLoader: Dialog? = null

    /**
     * Caller's coordinates and address, passed unchanged to AddFavouritesPage when a new favourite
     * is added.
     */
    private var mLongitude = 0.0
    private var mLatitude = 0.0
    private lateinit var mAddress: String

    private lateinit var mAddressTv: TextView

    private lateinit var mBackLay: RelativeLayout
    private lateinit var mAddFavouritesIv: ImageView
    private lateinit var mFavouritesList: RecyclerView
    private var mFavouritesListAdapter: FavouritesListAdapter? = null
    private lateinit var mNoFavouritesTv: TextView

    /**
     * Stays null until the first successful parse; the adapter and the edit and delete handlers
     * all index this same list, so removing an item here changes what the adapter shows.
     */
    private var mFavouriteLocationsArr: ArrayList<Location>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites_list_page)
        // Gives the lateinit field a value even when the intent check in getIntentValues is
        // skipped.
        mAddress = ""
        mContext = this
        // Must run before init, because init writes mAddress into mAddressTv.
        getIntentValues()
        init()
    }

    /*
     * Get Intent Values
     * */
    private fun getIntentValues() {
        if (intent != null) {
            // The !! throws if the extras or the "address" key are missing; getDouble yields 0.0
            // for a missing latitude or longitude.
            mAddress = intent!!.extras?.getString("address")!!
            mLatitude = intent!!.extras!!.getDouble("latitude")
            mLongitude = intent!!.extras!!.getDouble("longitude")
        }
    }

    /*
     * Initialization
     */
    private fun init() {
        mLoader = Loader(mContext!!).create()
        mSessionManager = SessionManager(mContext!!)

        // Sets the starting retry budget; each response restores it to this session value.
        mRetryCount = mSessionManager!!.getRetryCount()

        mBackLay = findViewById(R.id.activity_favourites_list_page_layout_back)
        mAddressTv = findViewById(R.id.activity_favourites_list_page_text_view_address)

        mAddressTv.text = mAddress

        mAddFavouritesIv = findViewById(R.id.activity_favourites_page_image_view_add_favourites)

        mFavouritesList = findViewById(R.id.activity_favourites_list_page_recycler_view_favourites_list)
        // The list stays hidden until a response with status "1" arrives.
        mFavouritesList.visibility = View.GONE
        mNoFavouritesTv = findViewById(R.id.activity_favourites_list_page_text_view_no_favourite)

        initializeOnClick()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the list after returning from
        // AddFavouritesPage.
        getFavouritesList()
    }

    /*
     * Get Favourites List
     * */
    private fun getFavouritesList() {
        if (FunUtils().isConnectedToInternet(mContext)) {
            getFavouritesListApi()
        } else {
            // Retries from onFailure come back through this method while the loader is still
            // showing, so the offline branch must dismiss it.
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    private fun getFavouritesListApi() {
        mLoader?.show()

        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()

        Log.e("getFavouritesParams", params.toString())

        apiCall = RetrofitInstance.getInstance().retrieveFavouritesListApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Restores the full retry budget after any response, so the next request
                    // starts fresh rather than with what earlier failures left.
                    mRetryCount = mSessionManager!!.getRetryCount()
                    mLoader?.dismiss()

                    // A non-success HTTP status or empty body changes nothing on screen except
                    // dismissing the loader.
                    if (response.isSuccessful && response.body() != null) {
                        val strResponse =
                            response.body()?.string()
                        Log.e("getFavouritesRes", strResponse)
                        val jsonObject = JSONObject(strResponse!!)
                        // The presence of "is_dead" takes precedence over "status": a session-out
                        // toast is shown and the list views keep their current visibility.
                        if (jsonObject.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else if (jsonObject.getString("status") == "1") {
                            mFavouritesList.visibility = View.VISIBLE
                            mNoFavouritesTv.visibility = View.GONE
                            parseFavouritesList(jsonObject.getJSONObject("response"))
                        } else {
                            mFavouritesList.visibility = View.GONE
                            mNoFavouritesTv.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON or a missing "status" or "response" key ends here; the loader
                    // was already dismissed and the views are left as they were.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Post-decrement means a budget of 2 allows retries at 2 and 1, so at most two
                // re-sends; a call cancelled in onDestroy never retries. Each retry rechecks
                // connectivity and shows the loader again.
                if (!call.isCanceled && mRetryCount-- > 0)
                    getFavouritesList()
                else
                    mLoader?.dismiss()
                Log.e("getFavouritesError", "error")
            }
        })
    }

    /*
     * Parse Favourites List
     * */
    private fun parseFavouritesList(responseObj: JSONObject) {
        // Gson maps the "response" object onto LocationsList, and only its locations list is kept.
        var locationList = Gson().fromJson(responseObj.toString(), LocationsList::class.java)

        val viewLayout = LinearLayoutManager(mContext)
        viewLayout.orientation = LinearLayoutManager.VERTICAL
        // A new layout manager and adapter are built on every successful fetch, that is, on every
        // onResume.
        mFavouritesList.layoutManager = viewLayout

        mFavouriteLocationsArr = locationList.locations

        mFavouritesListAdapter = FavouritesListAdapter(mContext, mFavouriteLocationsArr!!, object : CustomOnClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                if (view.id == R.id.item_favourites_list_image_view_options) {
                    // Passes the tapped position to the adapter and redraws every row.
                    mFavouritesListAdapter?.setEditLocation(position)
                    mFavouritesListAdapter?.notifyDataSetChanged()
                } else if (view.id == R.id.item_favourites_image_view_edit) {
                    // Opens AddFavouritesPage in "edit" mode; the !! throws if this entry has no
                    // locationKey.
                    editFavouritesPage("edit",mFavouriteLocationsArr!![position],mFavouriteLocationsArr!![position].locationKey!!,position)
                } else if (view.id == R.id.item_favourites_image_view_delete) {
                    deleteFavourite(mFavouriteLocationsArr!![position].locationKey!!,position)
                } else {//Setting value
                    // Any other view id in the row counts as choosing the location: its
                    // coordinates, address and title go back with RESULT_OK and the activity
                    // finishes.
                    val returnIntent = Intent()
                    returnIntent.putExtra("latitude", mFavouriteLocationsArr!![position].latitude)
                    returnIntent.putExtra("longitude", mFavouriteLocationsArr!![position].longitude)
                    returnIntent.putExtra("address", mFavouriteLocationsArr!![position].address)
                    returnIntent.putExtra("title", mFavouriteLocationsArr!![position].title)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        })
        mFavouritesList.adapter = mFavouritesListAdapter
    }

    /*
     * Delete Favourite
     * */
    private fun deleteFavourite(locationKey: String, position: Int) {
        if (FunUtils().isConnectedToInternet(mContext)) {
            deleteFavouriteApi(locationKey,position)
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * On success, the given position is removed from the local list instead of fetching the list
     * again.
     */
    private fun deleteFavouriteApi(locationKey: String,position: Int) {
        mLoader?.show()

        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["location_key"] = locationKey

        Log.e("deleteFavouritesParams", params.toString())

        apiCall = RetrofitInstance.getInstance().removeFavouritesListApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    mLoader?.dismiss()

                    if (response.isSuccessful && response.body() != null) {
                        val strResponse =
                            response.body()?.string()
                        Log.e("deleteFavouritesRes", strResponse)
                        val jsonObject = JSONObject(strResponse!!)
                        if (jsonObject.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else if (jsonObject.getString("status") == "1") {
                            if (mFavouritesListAdapter != null){
                                // Passes -1 to setEditLocation before removing the row, then
                                // redraws all rows.
                                mFavouritesListAdapter?.setEditLocation(-1)
                                mFavouriteLocationsArr?.removeAt(position)
                                mFavouritesListAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            // Falls back to the "message" field when "response" is missing
                            try {
                                Toast.makeText(mContext,
                                    jsonObject.getString("response"),
                                    Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                try {
                                    Toast.makeText(
                                        mContext,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } catch (e: Exception) {
                                    // If neither "response" nor "message" can be read, no toast
                                    // appears and the error is only printed.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (!call.isCanceled && mRetryCount-- > 0)
                    // Retries with the same key and position, going back through the connectivity
                    // check.
                    deleteFavourite(locationKey, position)
                else
                    mLoader?.dismiss()
                Log.e("deleteFavouritesError", "error")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (apiCall != null)
            // Cancelling makes Retrofit report onFailure with isCanceled true, which skips the
            // retry branch.
            apiCall!!.cancel()
        if (mLoader != null)
            // Dismisses the loader so the dialog is not left attached to a destroyed activity.
            mLoader!!.dismiss()
    }

//  Click events
    /*
         * OnClick Events
     */
    private fun initializeOnClick() {
        mBackLay.setOnClickListener(this)
        mAddFavouritesIv.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.activity_favourites_list_page_layout_back -> finish()
            // The "new" key opens AddFavouritesPage with the caller's address and coordinates
            // rather than an existing entry.
            R.id.activity_favourites_page_image_view_add_favourites -> startAddFavouritesPage("new")
        }
    }

    private fun startAddFavouritesPage(key: String){
        var intent = Intent(mContext, AddFavouritesPage::class.java)
        intent.putExtra("address", mAddress)
        intent.putExtra("latitude", mLatitude)
        intent.putExtra("longitude", mLongitude)
        intent.putExtra("key", key)
        // The list is null here if no fetch has succeeded yet.
        intent.putParcelableArrayListExtra("locationsList", mFavouriteLocationsArr)
        startActivity(intent)
    }

    /**
     * Sends the entry's title, address and coordinates together with the "edit" key, its list
     * position and location key, plus the whole favourites list.
     */
    private fun editFavouritesPage(key: String, favouriteLocation: Location,locationKey: String,listPosition: Int){
        var intent = Intent(mContext, AddFavouritesPage::class.java)
        intent.putExtra("title", favouriteLocation.title)
        intent.putExtra("address", favouriteLocation.address)
        intent.putExtra("latitude", favouriteLocation.latitude)
        intent.putExtra("longitude", favouriteLocation.longitude)
        intent.putExtra("key", key)
        intent.putExtra("listPosition", listPosition)
        intent.putExtra("locationKey", locationKey)
        intent.putParcelableArrayListExtra("locationsList", mFavouriteLocationsArr)
        startActivity(intent)
    }
}
