/*
 * Shows trip summary items in a RecyclerView as fixed-width cells, each with a title and a value.
 * Each cell's width is set when its view is created: the screen width divided by the number of
 * columns. There are at most three columns, so one or two items share the full width and three or
 * more each get a third.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.Summary

class TripSummaryAdapter(var mContext: Activity, var mTripList: List<Summary>) :
    RecyclerView.Adapter<TripSummaryAdapter.MyViewHolder>() {

    override fun getItemCount() = mTripList.size

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): MyViewHolder {

        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_trip_summary, parent, false)

        //layout size set
        val mainLayout = itemView.findViewById<ConstraintLayout>(R.id.item_trip_summary_layout_main)
        // The cast holds only when this layout is the item's root, because inflating against the
        // RecyclerView parent gives the root RecyclerView.LayoutParams.
        val layoutParams = mainLayout.layoutParams as RecyclerView.LayoutParams
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
        // For example, a 1080 px screen gives 360 px cells with five items and 540 px cells with
        // two. An empty list would make spanCount 0, but with no items no row is created.
        layoutParams.width = measureScreenWidth(mContext) / spanCount
        mainLayout.layoutParams = layoutParams

        return MyViewHolder(itemView)
    }


    private val spanCount: Int
        get() = if (mTripList.size < 3) {
            mTripList.size
        } else {
            3
        }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.title?.text = mTripList[position].title
        holder.value?.text = mTripList[position].value
    }

    /**
     * This is the full display width in pixels from the default display, not the RecyclerView's
     * own width, so padding or margins around the list are ignored.
     */
    private fun measureScreenWidth(context: Context): Int {

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * The text views are found once at creation; a null itemView throws at the !! first.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var title: TextView? = null
        var value: TextView? = null

        init {
            title = itemView!!.findViewById(R.id.item_trip_summary_text_view_title)
            value = itemView!!.findViewById(R.id.item_trip_summary_text_view_value)
        }
    }
}
