/*
 * Feeds a list of strings to a spinner-style view, inflating one row per position and showing the
 * first entry in light grey so it reads like a hint.
 */
package com.ellavel.user.booking.additem.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ellavel.user.R

class HouseHoldsRoomCountAdapter(activity : Activity,data : ArrayList<String>) : BaseAdapter()
{
    var mActivity : Activity? = null
    var mData : ArrayList<String>? = null
    var inflater : LayoutInflater? = null

    init {
        mActivity = activity
        mData = data
        inflater = LayoutInflater.from(mActivity)
    }
    //RETURN NUMBER
    override fun getCount(): Int {
        // init always sets mData, so this is the list size; the assertion throws only if mData is
        // later set to null.
        return mData?.size!!
    }
    override fun getItem(position: Int): Any = mData?.get(position)!!
    override fun getItemId(position:Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L
    }
    override fun getView(position:Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh row is inflated on each call, and convertView is not reused.
        val myView = inflater?.inflate(R.layout.item_custom_spinner,null)

        val baseText = myView?.findViewById<View>(R.id.tv_room_counts) as TextView
        // Position 0 gets light grey and every other row gets black.
        if (position == 0) {
            baseText.setTextColor(Color.parseColor("#d2d2d2"))
        } else {
            baseText.setTextColor(Color.parseColor("#000000"))
        }
        baseText.text = mData?.get(position)

        return myView!!
    }
}
