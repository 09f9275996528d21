/*
 * ListView adapter over a fixed list of Summary items, showing each one's title in a single
 * TextView row.
 */
package com.ellavel.user.booking.tracking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ellavel.user.R
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.Summary

/**
 * Lists the special equipment of a trip, one title per row.
 */
class EquipmentAdapter(val context: Context, val listModelArrayList: List<Summary>) : BaseAdapter() {
    override fun getView(i: Int, viewa: View?, viewGroup: ViewGroup?): View? {
        val view: View
        // A null view is inflated fresh; a recycled one is reused and only its title text
        // replaced.
        if (viewa == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_equipment_list, viewGroup, false)
        } else {
            view = viewa
        }
        // No view holder is kept, so the TextView is looked up on every bind.
        view.findViewById<TextView>(R.id.item_equipment_list_text_view_title).text = listModelArrayList[i].title
        return view
    }

    override fun getItem(position: Int): Any {
        return listModelArrayList[position]
    }

    /**
     * The position doubles as the row id, so an id follows the row's place, not its item, if the
     * list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return listModelArrayList.size
    }
}
