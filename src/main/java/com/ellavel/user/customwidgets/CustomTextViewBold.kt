package com.ellavel.user.customwidgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * Custom TextView views that use the bundled custom font
 */

class CustomTextViewBold(context: Context?, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        // The font must exist at this assets path, or construction throws while inflating.
        typeface = Typeface.createFromAsset(this.context.assets, "fonts/SF-Pro-Display-Bold.ttf")
    }

}
