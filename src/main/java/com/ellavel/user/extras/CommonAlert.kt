/*
 * Shows modal alerts for one activity on a shared layout that has an icon, a title, a message and
 * one or two buttons. Each call builds a new dialog that cannot be cancelled, fills in its views
 * and wires up the button taps. A tap dismisses the dialog and may start another activity. Apart
 * from the activity reference, nothing is kept between calls.
 */
package com.ellavel.user.extras

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.ellavel.user.R

class CommonAlert(
    var mContext: Activity
) {

    /**
     * Shows a single-button alert. A tap on the button starts the intent if one is given, finishes
     * the activity when finish is true, then dismisses. For example, finish set to true with a
     * null intent just closes the current screen.
     */
    fun singleButtonAlert(
        image: Int,
        title: String,
        message: String,
        buttonText: String,
        intent: Intent?,
        finish: Boolean = false) {
        val dialog = Dialog(mContext)
        dialog.window
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background removes the default dialog frame behind the layout.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(com.ellavel.user.R.layout.alert_common)
        // Neither an outside touch nor the back key closes the dialog, so the button is the only
        // way out.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        val imageViewIcon: ImageView = dialog.findViewById(R.id.alert_common_image_view_icon)
        val textViewTitle: TextView = dialog.findViewById(R.id.alert_common_text_view_title)
        val textViewMessage: TextView = dialog.findViewById(R.id.alert_common_text_view_message)
        val textViewYes: TextView = dialog.findViewById(R.id.alert_common_text_view_yes)

        imageViewIcon.setImageResource(image)
        textViewTitle.text = title

        textViewMessage.text = message
        // An empty message sets its view to GONE, so it takes up no space in the layout.
        if (message.isEmpty()) {
            textViewMessage.visibility = View.GONE
        }

        textViewYes.text = buttonText

        textViewYes.setOnClickListener {
            if (intent != null) {
                mContext.startActivity(intent)
            }
            if (finish) {
                mContext.finish()
            }
            dialog.dismiss()
        }
    }

    /**
     * Shows a two-button alert on the same layout. Both intents are required. Each button
     * dismisses the dialog first, then starts its own intent. Unlike the single-button alert, this
     * one does not hide an empty message.
     */
    fun twoButtonAlert(
        image: Int,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        positiveIntent: Intent,
        negativeIntent: Intent
    ) {
        val dialog = Dialog(mContext)
        dialog.window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(com.ellavel.user.R.layout.alert_common)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val imageViewIcon: ImageView = dialog.findViewById(R.id.alert_common_image_view_icon)
        val textViewTitle: TextView = dialog.findViewById(R.id.alert_common_text_view_title)
        val textViewMessage: TextView = dialog.findViewById(R.id.alert_common_text_view_message)
        val textViewYes: TextView = dialog.findViewById(R.id.alert_common_text_view_yes)
        val textViewNo: TextView = dialog.findViewById(R.id.alert_common_text_view_no)

        // Only this method makes the second button visible; the single-button alert leaves it as
        // the layout defines it.
        textViewNo.visibility = View.VISIBLE

        imageViewIcon.setImageResource(image)
        textViewTitle.text = title

        textViewMessage.text = message

        textViewYes.text = positiveText
        textViewNo.text = negativeText

        textViewYes.setOnClickListener {

            dialog.dismiss()
            if (positiveIntent != null) {
                mContext.startActivity(positiveIntent)
            }
        }

        textViewNo.setOnClickListener {

            dialog.dismiss()
            if (negativeIntent != null) {
                mContext.startActivity(negativeIntent)
            }
        }
    }


}
