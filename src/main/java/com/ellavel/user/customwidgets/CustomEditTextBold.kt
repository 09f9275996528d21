package com.ellavel.user.customwidgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.KeyEvent

import com.google.android.material.textfield.TextInputEditText

/**
 * Custom EditText views that clear focus when the back button is pressed
 * and use the bundled custom font
 */


class CustomEditTextBold(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {


init {
    // The font must exist at this assets path, or createFromAsset throws while inflating.
    typeface = Typeface.createFromAsset(this.context.assets, "fonts/SF-Pro-Display-Bold.ttf")
}
/**
 * onKeyPreIme sees Back before the keyboard does, so focus clears as it closes; returning super
 * keeps normal dismissal.
 */
override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
    when (keyCode) {
        KeyEvent.KEYCODE_BACK-> {
                clearFocus()
        }

    }
    return super.onKeyPreIme(keyCode, event)
}
}
