package com.ellavel.user.facebook

import android.content.Context
import android.webkit.CookieManager

/**
 * Facebook helpers.
 */
object Util {

    /**
     * Clears the WebView cookies, so a later Facebook sign-in does not reuse the previous account.
     */
    fun clearCookies(context: Context) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }
}
