/*
 * Shows fare lines in a RecyclerView, one row per FareSummary. Each row puts the title in one text
 * view and the value, prefixed with the currency code, in the other.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.FareSummary

class FareSummaryAdapter(var mContext: Activity, var mTripList: List<FareSummary>, var currencyCode: String) :
    RecyclerView.Adapter<FareSummaryAdapter.MyViewHolder>() {

    override fun getItemCount() = mTripList.size

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int) =
        MyViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_fare_summary, parent, false)
        )

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.title?.text = mTripList[position].title
        // The currency code is joined with no separator, so "USD" and a value of "12.50" show as
        // "USD12.50".
        holder.value?.text = currencyCode.plus(mTripList[position].value)
    }

    /**
     * Both text views are looked up once, when the row is created, so binding only sets text. A
     * null itemView throws at the !! before any lookup runs.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var title: TextView? = itemView!!.findViewById(R.id.item_fare_summary_text_view_title)
        var value: TextView? = itemView!!.findViewById(R.id.item_fare_summary_text_view_value)
    }
}
