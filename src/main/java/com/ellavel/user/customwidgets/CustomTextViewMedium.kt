/*
 * Text label that loads the medium bundled font from app assets each time an instance is
 * constructed.
 */
package com.ellavel.user.customwidgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class CustomTextViewMedium(context: Context?, attrs: AttributeSet?) :
    TextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(this.context.assets, "fonts/SF-Pro-Display-Medium.ttf")
    }
}
