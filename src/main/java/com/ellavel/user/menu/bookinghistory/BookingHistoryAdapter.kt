/*
 * Feeds a RecyclerView with one row per RideResponse in the given list. onCreateViewHolder
 * inflates a row and wires its click to the shared CustomOnClickListener, MyViewHolder caches the
 * row's views, and onBindViewHolder fills them from the ride at that position. The list is only
 * read here, so getItemCount follows whatever list the caller passed.
 */
package com.ellavel.user.menu.bookinghistory

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.menu.bookinghistory.modal.RideResponse
import com.squareup.picasso.Picasso

//This adapter is used to show trip history list
class BookingHistoryAdapter(var mContext: Activity?, var mBookingHistoryList: List<RideResponse>,
                            var mCustomOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<BookingHistoryAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_booking_history_adapter, parent, false)
        val holder = MyViewHolder(view)
        // adapterPosition is read when the click happens rather than captured now, so the reported
        // position follows the item the row currently shows after it is reused.
        view.setOnClickListener { mCustomOnClickListener.onItemClickListener(view, holder.adapterPosition) }
        return holder
    }

    override fun getItemCount(): Int {
        return mBookingHistoryList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Picasso.with(mContext).load(mBookingHistoryList[position].cabImage).into(holder.cabIconIv)
        // Joins date and time with a bar, giving "date | time"; a null part prints as the word
        // null.
        holder.tripTimeTv?.text = mBookingHistoryList[position].rideDate + " | " + mBookingHistoryList[position].rideTime
        holder.vehicleTypeTv?.text = mBookingHistoryList[position].categoryName + ", " + mBookingHistoryList[position].rideId
        // A rideStatus of "Cancelled" in any letter case gives red, and anything else, null
        // included, gives green. The visible text comes from displayStatus, not rideStatus.
        if (mBookingHistoryList[position].rideStatus.equals("Cancelled", ignoreCase = true)) {
            holder.rideStatusTv!!.setTextColor(mContext!!.resources.getColor(android.R.color.holo_red_dark))
        } else {
            holder.rideStatusTv!!.setTextColor(mContext!!.resources.getColor(R.color.green2))
        }
        holder.rideStatusTv?.text = mBookingHistoryList[position].displayStatus

        holder.pickUpTv?.text = mBookingHistoryList[position].pickup
        holder.dropTv?.text = mBookingHistoryList[position].drop

    }

    /**
     * Looks up each row view once at creation, so binding does not search the view tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cabIconIv: ImageView? = itemView.findViewById(R.id.item_booking_history_adapter_image_view_icon)
        val tripTimeTv: TextView? = itemView.findViewById(R.id.item_booking_history_adapter_text_view_trip_time)
        val vehicleTypeTv: TextView? = itemView.findViewById(R.id.item_booking_history_adapter_text_view_trip_vehicle)
        val rideStatusTv: TextView? = itemView.findViewById(R.id.item_booking_history_adapter_text_view_trip_status)
        val pickUpTv: TextView? = itemView.findViewById(R.id.item_booking_history_adapter_text_view_source)
        val dropTv: TextView? = itemView.findViewById(R.id.item_booking_history_adapter_text_view_destination)
    }

}
