/*
 * Material text input that uses the regular bundled font and drops its focus when the back key
 * arrives before the input method handles it.
 */
package com.ellavel.user.customwidgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.KeyEvent

import com.google.android.material.textfield.TextInputEditText

class CustomEditTextRegular(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {


init {
    typeface = Typeface.createFromAsset(this.context.assets, "fonts/SF-Pro-Display-Regular.ttf")
}
/**
 * Back only clears focus; returning the super result leaves normal input-method handling of the
 * key unchanged.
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
