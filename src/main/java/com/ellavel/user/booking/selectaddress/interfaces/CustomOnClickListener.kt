/*
 * Click callback reporting the clicked view and its list position.
 */
package com.ellavel.user.booking.selectaddress.interfaces

import android.view.View

interface CustomOnClickListener {
    fun onItemClickListener(view: View, position: Int)
}
