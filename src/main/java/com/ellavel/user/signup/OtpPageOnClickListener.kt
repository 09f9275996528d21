/*
 * Supplies a shared click listener whose handler does nothing.
 */
package com.ellavel.user.signup

import android.view.View

internal object OtpPageOnClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
