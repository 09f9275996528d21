/*
 * Callback contract that lets a document list report a tapped item's view and its identifier, name
 * and expiry string values.
 */
package com.ellavel.user.booking.tracking.interfaces

import android.view.View

interface DocumentAdapterOnClickListener {

    fun onItemClickListener(
        view: View,
        id: String,
        fileName: String,
        name: String,
        expiryDate: String,
        hasExp: String,
        hasreq: String,
        exdate: String
    )
}
