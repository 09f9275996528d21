/*
 * Stateless helpers taking a Context: a network check, and showing or hiding the soft keyboard for
 * a view.
 */
package com.ellavel.user.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * The keyboard and network helpers of FunUtils, for callers that hold a Context.
 */
object AppUtils {

    fun isConnectedToInternet(context: Context): Boolean {
        // The cast is to a non-null type, so a null service throws instead of returning false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token comes from the view, so the view must be attached to a window for the
        // keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }
}
