/*
 * Binds a list of Location entries to favourites rows, showing each title and address. Every tap,
 * whether on the whole row, the options icon, or the edit and delete icons, goes to one
 * CustomOnClickListener with a row position, so the listener must tell them apart by the view it
 * receives. setEditLocation only stores an index and does not notify the adapter, so the caller
 * must trigger a rebind for the icons to change.
 */
package com.ellavel.user.booking.favourites

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.booking.favourites.modal.Location
import com.ellavel.user.interfaces.CustomOnClickListener

class FavouritesListAdapter(
    var mContext: Activity?,
    var mLocationList: List<Location>,
    var customItemClickListener: CustomOnClickListener
) : RecyclerView.Adapter<FavouritesListAdapter.MyViewHolder>() {
    /**
     * The value -1 matches no position, so no row shows edit or delete until setEditLocation sets
     * an index.
     */
    private var editLocation = -1

    fun setEditLocation(position: Int) {
        editLocation = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.item_favourites_list, parent, false)
        val myViewHolder = MyViewHolder(itemView)
        // This listener is attached once per holder, so it reads the position at click time
        // through adapterPosition, which is -1 (NO_POSITION) if the row has since been removed.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customItemClickListener.onItemClickListener(v, myViewHolder.adapterPosition)
            }
        })
        return myViewHolder
    }

    override fun getItemCount(): Int {
        return mLocationList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.title?.setText(mLocationList[position].title)
        holder.address?.setText(mLocationList[position].address)
        // Edit and delete show only on the row whose options icon was tapped.
        holder.mEditIv?.visibility = if (position == editLocation) View.VISIBLE else View.GONE
        holder.mDeleteIv?.visibility = if (position == editLocation) View.VISIBLE else View.GONE
        // These listeners capture the bind-time position, unlike the row click, and each bind
        // replaces them, so a recycled holder reports the row it shows now.
        holder.mOptionsIv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customItemClickListener.onItemClickListener(v, position)
            }
        })

        holder.mEditIv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customItemClickListener.onItemClickListener(v, position)
            }
        })
        holder.mDeleteIv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customItemClickListener.onItemClickListener(v, position)
            }
        })
    }

    /**
     * A null itemView throws NullPointerException here, and findViewById returns null for an id
     * missing from the layout, which the nullable fields hold.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var title: TextView? = null
        var address: TextView? = null
        var mOptionsIv: ImageView? = null
        var mEditIv: ImageView? = null
        var mDeleteIv: ImageView? = null

        init {
            title = itemView!!.findViewById(R.id.item_favourites_list_text_view_title)
            address = itemView.findViewById(R.id.item_favourites_list_text_view_address)
            mOptionsIv = itemView.findViewById(R.id.item_favourites_list_image_view_options)
            mEditIv = itemView.findViewById(R.id.item_favourites_image_view_edit)
            mDeleteIv = itemView.findViewById(R.id.item_favourites_image_view_delete)
        }
    }
}
