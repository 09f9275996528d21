package com.ellavel.user.menu.promotions

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.session.SessionManager

import org.json.JSONException
import org.json.JSONObject

/**
 * Exposes the promo code list and failure message as LiveData. Requests go through
 * ApiHitIntentService, and the parser below is fed its raw response.
 */
class promotionsviewmodel : ViewModel() {

    private val promoCodeSuccessResponse = MutableLiveData<List<promoCodeDetailsModel>>()
    private val promoCodeFailureResponse = MutableLiveData<String>()

    // Api Call - promo code list
    fun startapi(mContext: Context) {
        val intent = Intent(mContext, ApiHitIntentService::class.java)
        intent.putExtra("api_name", "promo_get_api")
        mContext.startService(intent)
    }

    // Api Call - apply a typed promo code
    fun startpromoapi(mContext: Context, promoCode: String) {
        val intent = Intent(mContext, ApiHitIntentService::class.java)
        intent.putExtra("api_name", "promo_get_add_api")
        intent.putExtra("promo_code", promoCode)
        mContext.startService(intent)
    }

    // Api Success result
    fun searchResult(): MutableLiveData<List<promoCodeDetailsModel>> {
        return promoCodeSuccessResponse
    }

    // Api Failure result
    fun resmessageobserver(): MutableLiveData<String> {
        return promoCodeFailureResponse
    }

    // Api Parsing
    @Throws(JSONException::class)
    fun promoCodeGetParser(mContext: Context, response: String) {
        val arrayList = ArrayList<promoCodeDetailsModel>()
        val jsonObject = JSONObject(response)
        val status = jsonObject.getString("status")
        if (status == "1") {
            val jsonArray = jsonObject.getJSONObject("response").getJSONArray("promo_codes")
            // The coupon already chosen in this session comes back flagged "yes", so its row
            // draws as selected.
            val selectedPromoId = SessionManager(mContext).getCouponCodeId()
            for (i in 0 until jsonArray.length()) {
                val promo = jsonArray.getJSONObject(i)
                val promoId = promo.getString("promo_id")
                arrayList.add(promoCodeDetailsModel(promoId, promo.getString("promo_code"),
                    promo.getString("expiry_date"), promo.getString("promo_title"),
                    promo.getString("promo_type"), promo.getString("promo_value"),
                    if (promoId == selectedPromoId) "yes" else "no"))
            }
            // LiveData.setValue must run on the main thread.
            promoCodeSuccessResponse.value = arrayList

        } else if (status == "0") {
            val message = jsonObject.getString("response")
            promoCodeFailureResponse.value = message
        }
    }
}
