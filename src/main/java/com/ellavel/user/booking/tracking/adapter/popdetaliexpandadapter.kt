/*
 * Shows proof-of-delivery images, one per row, and Glide loads each one from the item's value. A
 * row is inflated from popdetailsimage only when no view is offered for reuse. Otherwise the
 * holder saved in the view's tag is used again. The loading drawable serves as both placeholder
 * and error image. Tapping an image opens Imageviewacti and passes the same value under
 * "imagenamee".
 */
package com.ellavel.user.booking.tracking.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ellavel.user.R
import com.ellavel.user.extras.Imageviewacti
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.ProofOfDelivery
import java.util.ArrayList

class popdetaliexpandadapter(val context: Context, val listModelArrayList: ArrayList<ProofOfDelivery>) : BaseAdapter() {
    override fun getView(i: Int, viewa: View?, viewGroup: ViewGroup?): View? {
        var view :View?
        val viewHolder: ViewHolder1s
        if (viewa == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.popdetailsimage,
                viewGroup, false)
            viewHolder=ViewHolder1s(view)
            view.tag = viewHolder
        } else {
            view=viewa
            // The tag is set only in the branch above, so every recycled view must come from this
            // adapter.
            viewHolder= view.tag as ViewHolder1s
        }
        val options = RequestOptions()
        options.placeholder(R.drawable.ic_loading_green)
        options.error(R.drawable.ic_loading_green)
        Glide.with(context)
            .setDefaultRequestOptions(options)
            .load(listModelArrayList[i].value)
            .into(viewHolder.itemimage)


        // The listener is set again on every bind. A recycled row therefore opens the image for
        // its current position i, not for the item it showed before.
        viewHolder.itemimage.setOnClickListener {
            val intent = Intent(context, Imageviewacti::class.java)
            intent.putExtra("imagenamee",listModelArrayList[i].value)
            context.startActivity(intent)
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return listModelArrayList[position]
    }

    /**
     * The id is just the position, so it does not follow an item if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return listModelArrayList.size
    }

    /**
     * Inside this adapter, this nested class shadows the package-level ViewHolder1s, so rows here
     * bind only pop_image.
     */
    private class ViewHolder1s(itemView: View?) {

        val itemimage: ImageView = itemView?.findViewById<ImageView>(R.id.pop_image) as ImageView

    }
}
