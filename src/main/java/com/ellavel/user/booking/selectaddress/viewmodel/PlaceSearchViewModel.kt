/*
 * Holds place-search state as LiveData for the screen. fetchGoogleSearchResponse turns a
 * predictions JSON into AddressModal entries with placeholder coordinates. getLatLng then resolves
 * a chosen entry's place_id, writes the coordinates into that same object and publishes it on
 * addressWithLatLngData. getRecentsearch publishes an entry from the values it is given without
 * any network call. An OVER_QUERY_LIMIT status from either request goes to errorMessageData
 * instead. Both requests run through Retrofit enqueue and set values from its callbacks.
 */
package com.ellavel.user.booking.selectaddress.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ellavel.user.booking.selectaddress.model.AddressModal
import com.ellavel.user.booking.selectaddress.model.ErrorMessage
import com.ellavel.user.network.retrofit.RetrofitInstance
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlaceSearchViewModel : ViewModel() {

    private val TAG = "PlaceSearchViewModel"
    /**
     * Each parsed response replaces the whole list; it is not appended to.
     */
    private val responseLiveData = MutableLiveData<List<AddressModal>>()
    /**
     * Set to false by either request on OVER_QUERY_LIMIT; nothing in this class sets it back to
     * true.
     */
    private var isGoogleMapKeyValid = true
    private val errorMessageData = MutableLiveData<ErrorMessage>()
    private val addressWithLatLngData = MutableLiveData<AddressModal>()

    /**
     * Returns the MutableLiveData itself, so observers read the same instance that this class
     * writes to.
     */
    fun searchResult() = responseLiveData

    fun latLngAddressResult() = addressWithLatLngData

    fun errorMessage() = errorMessageData

    /**
     * url is the complete request address built by the caller. Unsuccessful responses, null
     * bodies, network failures and parse errors leave every LiveData unchanged.
     */
    fun fetchGoogleSearchResponse(url: String) {
        RetrofitInstance.googleInstance.getAddressList(url)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val result: String
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            result = response.body()!!.string()
                            Log.e("getAddressListRes", result)

                            val jsonObject = JSONObject(result)
                            val isApiLimitExceed =
                                jsonObject.getString("status") == "OVER_QUERY_LIMIT"
                            // The quota check runs first and returns, so no list is published for
                            // that response; a missing error_message key throws into the catch
                            // below.
                            if (isApiLimitExceed) {
                                //updating google API key access as it is not valid
                                val errorMessage = jsonObject.getString("error_message")
                                errorMessageData.value = ErrorMessage(errorMessage)
                                isGoogleMapKeyValid = false
                                return
                            }
                            val list = ArrayList<AddressModal>()
                            val resultJsonArray = jsonObject.getJSONArray("predictions")
                            // Each prediction needs description, structured_formatting.main_text
                            // and place_id. One missing key throws and discards the whole list, so
                            // two good items followed by a bad one publish nothing.
                            for (i in 0 until resultJsonArray.length()) {

                                val description =
                                    resultJsonArray.getJSONObject(i).getString("description")
                                val title =
                                    resultJsonArray.getJSONObject(i).getJSONObject("structured_formatting")
                                        .getString("main_text")
                                val placeId =
                                    resultJsonArray.getJSONObject(i).getString("place_id")

                                // "0" coordinates are placeholders until getLatLng resolves the
                                // placeId.
                                list.add(AddressModal(title, description, "0", "0", placeId))
                            }
                            responseLiveData.setValue(list)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
    }

    /**
     * Fills the given entry with the supplied coordinates, uses title for both title and address,
     * and publishes it at once. Entries with a null placeId are ignored even though no lookup
     * follows.
     */
    fun getRecentsearch(addressModal: AddressModal?, lat: String?, lng: String?, title: String?) {
        if (addressModal == null || addressModal.placeId == null) {
            return
        }
        addressModal.latitude = lat
        addressModal.longitude = lng
        addressModal.title = title
        addressModal.address = title
        addressWithLatLngData.setValue(addressModal)
    }

    /**
     * Callers must pass a non-null key; null throws before any request is made. The passed
     * AddressModal is changed in place, so any list that holds it sees the new coordinates.
     */
    fun getLatLng(addressModal: AddressModal?, mApiKey: String?) {
        if (addressModal == null || addressModal.placeId == null) {
            return
        }
        RetrofitInstance.googleInstance.getAddressList(mApiKey!!, addressModal.placeId!!)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val result: String
                    if (response.body() != null) {
                        try {

                            result = response.body()!!.string()
                            Log.e("getLatLngRes", result)
                            val jsonBody = JSONObject(result)

                            val status = jsonBody.getString("status")

                            val isApiLimitExceed = jsonBody.getString("status") == "OVER_QUERY_LIMIT"
                            // On a quota failure the entry is still published with "0"
                            // coordinates, so observers of addressWithLatLngData get an answer
                            // along with the error message.
                            if (isApiLimitExceed) {
                                //updating google API key access as it is not valid
                                val errorMessage = "Not able to get Latitude & Longitude from Google API Error Message: ${jsonBody.getString("status")}"
                                errorMessageData.value = ErrorMessage(errorMessage)
                                isGoogleMapKeyValid = false
                                addressModal.latitude = "0"
                                addressModal.longitude = "0"
                                addressWithLatLngData.setValue(addressModal)
                                return
                            }

                            // "result" is read before the status is checked, so a non-OK response
                            // without that key throws into the catch and nothing is published.
                            val jsonResult = JSONObject(jsonBody.getString("result"))
                            if (status.equals("OK", ignoreCase = true)) {
                                // Every level must be non-empty or the entry is left unpublished.
                                // lat and lng are read as strings, so a numeric 12.34 becomes
                                // "12.34".
                                if (jsonResult.length() > 0) {
                                    val geometryJsonObj = jsonResult.getJSONObject("geometry")
                                    if (geometryJsonObj.length() > 0) {
                                        val locationJsonObj =
                                            geometryJsonObj.getJSONObject("location")
                                        if (locationJsonObj.length() > 0) {
                                            val latitude = locationJsonObj.getString("lat")
                                            val longitude = locationJsonObj.getString("lng")

                                            addressModal.latitude = latitude
                                            addressModal.longitude = longitude
                                            addressWithLatLngData.setValue(addressModal)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, "onFailure: ", t)
                }
            })
    }

    override fun onCleared() {
    }
}
