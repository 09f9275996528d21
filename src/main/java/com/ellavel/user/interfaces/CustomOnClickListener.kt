/*
 * Callback reporting a clicked item's view and its adapter position.
 */
package com.ellavel.user.interfaces

import android.view.View

interface CustomOnClickListener {
    fun onItemClickListener(view: View, position: Int)
}
