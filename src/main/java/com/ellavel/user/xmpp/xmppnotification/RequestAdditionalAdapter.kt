/*
 * Shows a list of strings in a RecyclerView: each holder inflates one row layout, and binding puts
 * the string at that position into the row's title view, with the item count taken from the list's
 * size.
 */
package com.ellavel.user.xmpp.xmppnotification

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R

class RequestAdditionalAdapter(
        var mContext: Activity,
        var titlesList: ArrayList<String>) :
        RecyclerView.Adapter<RequestAdditionalAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_request_additional_list, parent, false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return titlesList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Indexes titlesList directly, so items must not be removed from the list without
        // notifying the adapter, or a stale position goes out of range.
        holder.mTitleTv?.text = titlesList[position]
    }

    /**
     * itemView is force-unwrapped, so a null view throws here; the title view is found once per
     * holder and reused on every bind.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
       var mTitleTv: TextView? = itemView!!.findViewById(R.id.item_request_additional_list_text_view_title)
    }
}
