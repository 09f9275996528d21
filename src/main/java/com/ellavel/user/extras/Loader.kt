package com.ellavel.user.extras

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * The progress dialog shown while a request runs; Back and outside taps don't close it.
 */
class Loader(var mContext: Context) {

    fun create(): Dialog {
        val dialog = Dialog(mContext)
        // requestWindowFeature must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(ProgressBar(mContext))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }
}
