/*
 * Sends equipment API requests to ApiHitIntentService and turns the JSON replies into
 * EquipmentModel lists for observers. EquipmentApiCall packs the chosen equipment ids and trailer
 * values into intent extras, while EquipmentRegisterApiCall sends only the API name. The two
 * parsers read a response string and post their list to the same success LiveData, so observers
 * see whichever parser ran last. Only EquipmentReasonApiParser posts a status "0" message to the
 * failure LiveData. Both parsers set LiveData.value, so they must run on the main thread.
 */
package com.ellavel.user.booking.specialequipment.viewmodel

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ellavel.user.booking.specialequipment.model.EquipmentDataModel
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.network.ApiHitIntentService

import org.json.JSONException
import org.json.JSONObject

class EquipmentViewModel : ViewModel() {

    /**
     * One LiveData is shared by both parsers, so each new parse replaces the list that observers
     * hold.
     */
    private val EquipmentReasonSuccessResponse = MutableLiveData<List<EquipmentModel>>()
    private val EquipmentReasonfailureResponse = MutableLiveData<String>()

    /**
     * Both lists are rebuilt on every EquipmentApiCall and passed to the intent as extras.
     */
    private var equipmentIds: ArrayList<String>? = null
    private var trailerValues: ArrayList<String>? = null

    // Api Call
    fun EquipmentApiCall(mContext: Context, type: String, data: ArrayList<EquipmentModel>?, apiname: String) {
        val intent = Intent(mContext, ApiHitIntentService::class.java)
        intent.putExtra("api_name", apiname)
        intent.putExtra("type", type)
        // New lists are made on each call so that ids and trailer values from an earlier call are
        // not sent again.
        equipmentIds = ArrayList()
        trailerValues = ArrayList()

        // data must not be null and each item needs a non-null id. Every item adds its id, and
        // each custom_field "1" item also adds three values from its first data entry, in the
        // order length, slides, capability. For example, items a and b with b custom give ids [a,
        // b] and trailer [length, slides, capability].
        for (i in 0 until data!!.size) {
            if (data.size > 0) {
                equipmentIds!!.add(data[i]!!.id!!)

                if (data[i]!!.custom_field == "1") {
                    trailerValues!!.add(data[i]!!.data!!.get(0).length!!)
                    trailerValues!!.add(data[i]!!.data!!.get(0).slides!!)
                    trailerValues!!.add(data[i]!!.data!!.get(0).capability!!)
                }

            }

        }

        // The trailer list is sent empty when no item has custom_field "1".
        intent.putStringArrayListExtra("arrayvalueTrailer", trailerValues)
        intent.putStringArrayListExtra("arraydata", equipmentIds)
        mContext.startService(intent)
    }

    // Api Success result
    fun EquipmentReasonApiSuccessResult(): MutableLiveData<List<EquipmentModel>> {
        return EquipmentReasonSuccessResponse
    }

    // Api Failure result
    fun EquipmentReasonApifailureResult(): MutableLiveData<String> {
        return EquipmentReasonfailureResponse
    }

    // Api Parsing
    @Throws(JSONException::class)
    fun EquipmentReasonApiParser(response: String) {
        val arrayList = ArrayList<EquipmentModel>()
        val trailerData = ArrayList<EquipmentDataModel>()
        val emptyData = ArrayList<EquipmentDataModel>()
        val jsonObject = JSONObject(response)
        // status is compared as a string, so a status other than "1" or "0" posts nothing.
        val status = jsonObject.getString("status")
        if (status == "1") {
            val jsonObjectRes = jsonObject.getJSONObject("response")
            val jsonArray = jsonObjectRes.getJSONArray("equipment")

            // "trailer" comes as an empty array, a single object, or an array. When it is empty,
            // trailerData stays empty.
            if (jsonObjectRes.getString("trailer") == "[]") {
            } else {
                // get returns whatever JSON value is stored. The object form is read by the keys
                // length, sides and towing_capability, and the array form by positions 0 to 2.
                if (jsonObjectRes.get("trailer") is JSONObject) {
                    val jsonObjectTrailer = jsonObjectRes.getJSONObject("trailer")
                    trailerData.add(EquipmentDataModel(jsonObjectTrailer.getString("length"), jsonObjectTrailer.getString("sides"), jsonObjectTrailer.getString("towing_capability")))
                } else {
                    val jsonArraytrailer = jsonObjectRes.getJSONArray("trailer")
                    trailerData.add(EquipmentDataModel(jsonArraytrailer.getString(0), jsonArraytrailer.getString(1), jsonArraytrailer.getString(2)))
                }
            }


            // Each entry must hold all four keys, or getString throws a JSONException that
            // propagates before anything is posted.
            for (i in 0 until jsonArray!!.length()) {
                val title = jsonArray.getJSONObject(i).getString("equipment_name")
                val selection = jsonArray.getJSONObject(i).getString("saved_status")
                val id = jsonArray.getJSONObject(i).getString("id")
                val custom_field = jsonArray.getJSONObject(i).getString("custom_field")
                // All custom_field "1" items share the one trailerData instance. Every other item
                // shares the one emptyData.
                if (custom_field == "1") {
                    arrayList.add(EquipmentModel(title, selection, id, custom_field, trailerData))
                } else {
                    arrayList.add(EquipmentModel(title, selection, id, custom_field, emptyData))
                }

            }
            EquipmentReasonSuccessResponse.value = arrayList

        } else if (status == "0") {
            val message = jsonObject.getString("response")
            // The failure message is the "response" field, read as a string.
            EquipmentReasonfailureResponse.value = message
        }
    }


    // Api Parsing
    @Throws(JSONException::class)
    fun EquipmentRegisterReasonApiParser(response: String) {
        val arrayList = ArrayList<EquipmentModel>()
        val emptyData = ArrayList<EquipmentDataModel>()
        val jsonObject = JSONObject(response)
        val status = jsonObject.getString("status")
        // Only status "1" is handled here, so any other status leaves both LiveData values
        // untouched.
        if (status == "1") {
            val jsonObjectRes = jsonObject.getJSONObject("response")
            val jsonArray = jsonObjectRes.getJSONArray("equipment_list")

            for (i in 0 until jsonArray!!.length()) {
                // optString returns "" for a missing key, so absent fields do not throw here. A
                // missing "equipment_list" array still throws.
                val title = jsonArray.getJSONObject(i).optString("title", "")
                val selection = ""
                val id = jsonArray.getJSONObject(i).optString("id", "")
                val custom_field = jsonArray.getJSONObject(i).optString("custom_field", "")
                // Selection is always empty; a custom_field "1" item gets its length and
                // capability typed in on the list.
                arrayList.add(EquipmentModel(title, selection, id, custom_field, emptyData))

            }
            EquipmentReasonSuccessResponse.value = arrayList

        }
    }

    // Call Api
    fun EquipmentRegisterApiCall(mContext: Context, apiname: String) {
        // Unlike EquipmentApiCall, this sends no type or array extras.
        val intent = Intent(mContext, ApiHitIntentService::class.java)
        intent.putExtra("api_name", apiname)
        mContext.startService(intent)
    }


}
