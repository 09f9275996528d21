package com.ellavel.user.Utils

import android.util.Base64
import org.json.JSONObject

class ConvertToBase64String {

    /**
     * The JSON text's UTF-8 bytes in Base64, encoded like the card info of ApiHitIntentService.
     */
    fun convertToBase64(jsonObject: JSONObject): String {
        val data = jsonObject.toString().toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(data, Base64.DEFAULT)
    }
}
