/*
 * RecyclerView adapter listing cancellation reasons, where each row shows its reason text and
 * shows a tick only when that reason's isSelected is true. Row clicks go to the supplied
 * CustomOnClickListener with the row's position. The adapter never changes isSelected itself.
 */
package com.ellavel.user.booking.canceltrip

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.R
import com.ellavel.user.booking.canceltrip.Modal.Reason
import com.ellavel.user.interfaces.CustomOnClickListener

class CancelTripAdapter(
    var mContext: Activity,
    var mCancelList: List<Reason>,
    var mCustomOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<CancelTripAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.item_cancel_trip_list, parent, false)
        val myViewHolder = MyViewHolder(itemView!!)
        // The position is read at click time rather than captured here, so it stays correct after
        // the holder is rebound to another row.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mCustomOnClickListener.onItemClickListener(view, myViewHolder.adapterPosition)
            }
        })
        return myViewHolder
    }

    override fun getItemCount(): Int {
        return mCancelList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Both branches set visibility explicitly because holders are recycled; setting only
        // VISIBLE would leave ticks on reused rows.
        if (mCancelList.get(position).isSelected) {
            if (holder.mTickIv != null) {
                holder.mTickIv!!.visibility = View.VISIBLE
            }
        } else {
            if (holder.mTickIv != null) {
                holder.mTickIv!!.visibility = View.GONE
            }
        }

        if (holder.mTitleTv != null) {
            holder.mTitleTv!!.setText(mCancelList.get(position).reason)
        }
    }

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var mTitleTv: TextView?
        var mTickIv: ImageView?

        init {
            // Either lookup yields null if the layout lacks that id, which is why onBindViewHolder
            // null-checks both views.
            mTitleTv = this.itemView.findViewById(R.id.item_cancel_trip_list_text_view_title)
            mTickIv = this.itemView.findViewById(R.id.item_cancel_trip_page_image_view_tick)
        }
    }
}
