/*
 * Holds the views of one trip item row, found once by id in the row view. trippageexpandadapter
 * keeps an instance in the row's tag, so a recycled row does not repeat these lookups.
 */
package com.ellavel.user.booking.tracking.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ellavel.user.R

internal class ViewHolder1s(itemView: View?) {
    /**
     * The cast throws if itemView is null or the layout lacks this id. The same holds for every
     * field below, so the row layout must contain all eight views.
     */
    val hideme: LinearLayout = itemView?.findViewById<LinearLayout>(R.id.hideme) as LinearLayout

    val rideid: TextView = itemView?.findViewById<TextView>(R.id.rideid) as TextView
    val expirydate: TextView = itemView?.findViewById<TextView>(R.id.expirydate) as TextView
    val itemimage: ImageView = itemView?.findViewById<ImageView>(R.id.itemimage) as ImageView
    val length: TextView = itemView?.findViewById<TextView>(R.id.length) as TextView
    val width: TextView = itemView?.findViewById<TextView>(R.id.width) as TextView
    val height: TextView = itemView?.findViewById<TextView>(R.id.height) as TextView
    val hint: TextView = itemView?.findViewById<TextView>(R.id.hint) as TextView

}
