package com.ellavel.user.Utils

import android.app.Activity
import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar

/**
 * A short message bar over the given layout: red for "error", green for "info".
 */
class SnackFlashBar(private val mContext: Activity) {

    fun snackBar(title: String, message: String, view: ConstraintLayout, type: String) {
        val snackbar = Snackbar.make(view, title + "\n" + message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(if (type == "error") Color.rgb(198, 40, 40) else Color.rgb(46, 125, 50))
        snackbar.setTextColor(Color.WHITE)
        snackbar.show()
    }
}
