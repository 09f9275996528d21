/*
 * Lists AddressModal entries in a RecyclerView, each row showing a title and an address line from
 * item_address_list. A null list yields zero rows. Taps on the row, its second container, the
 * title or the address all go to the same CustomOnClickListener with the tapped view and the
 * holder's current position, so the receiver can tell which view was pressed. Rows whose placeId
 * equals "102" show an extra image.
 */
package com.ellavel.user.booking.selectaddress.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.R
import com.ellavel.user.booking.selectaddress.model.AddressModal
import com.ellavel.user.interfaces.CustomOnClickListener

class AddressSearchAdapter(
    private val mContext: Activity,
    private val mData: List<AddressModal>?,
    internal var mCustomOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<AddressSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val layout = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, viewGroup, false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        if (mData != null) {
            val model = mData[i]
            viewHolder.addressTv.text = model.address
            viewHolder.titleTv.text = model.title

            // A null or empty address hides its line, so title-only rows collapse instead of
            // leaving a gap; any other value shows it again, which matters because recycled
            // holders keep the previous row's visibility.
            if (model.address != null) {
                if (model.address?.length == 0)
                    viewHolder.addressTv.visibility = View.GONE
                else
                    viewHolder.addressTv.visibility = View.VISIBLE
            } else {
                viewHolder.addressTv.visibility = View.GONE
            }

            // A null placeId compares unequal and hides the image; both branches set visibility so
            // a recycled row doesn't keep it.
            if (model.placeId.equals("102")) {
                viewHolder.raw.visibility = View.VISIBLE
            } else {
                viewHolder.raw.visibility = View.GONE
            }

            // adapterPosition is read at click time rather than captured at bind, so the index
            // stays right after items shift; it is -1 while the row is being removed.
            viewHolder.root_view.setOnClickListener {
                mCustomOnClickListener.onItemClickListener(
                    it,
                    viewHolder.adapterPosition
                )
            }
            viewHolder.root_view1.setOnClickListener {
                mCustomOnClickListener.onItemClickListener(
                    it,
                    viewHolder.adapterPosition
                )
            }
            viewHolder.titleTv.setOnClickListener {
                mCustomOnClickListener.onItemClickListener(
                    it,
                    viewHolder.adapterPosition
                )
            }
            viewHolder.addressTv.setOnClickListener {
                mCustomOnClickListener.onItemClickListener(
                    it,
                    viewHolder.adapterPosition
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Each view is looked up once per holder; a missing id makes construction throw, since the
     * properties are non-null.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.listrow_address_list_text_view_title)
        val addressTv: TextView = itemView.findViewById(R.id.listrow_address_list_text_view_address)
        val root_view: View = itemView.findViewById(R.id.root_view)
        val root_view1: View = itemView.findViewById(R.id.root_view1)
        val raw: ImageView = itemView.findViewById(R.id.raw)
    }
}
