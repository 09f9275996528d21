/*
 * Shows a trip's item entries as rows inflated from trippagelayo. The package-level ViewHolder1s
 * is kept in each row's tag for reuse. An item whose id equals 2 shows only its name and image,
 * with the hideme block gone. Any other id, including null, makes hideme visible and fills
 * labelled lines for name, quantity, weight and dimensions. In both cases Glide loads the item
 * image with the upload placeholder. Tapping the image opens it full screen in Imageviewacti.
 */
package com.ellavel.user.booking.tracking.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ellavel.user.R
import com.ellavel.user.booking.tracking.Modal.documentpageModel
import com.ellavel.user.booking.tracking.interfaces.DocumentAdapterOnClickListener
import com.ellavel.user.extras.Imageviewacti
import java.util.ArrayList

class trippageexpandadapter(val context: Context, val listModelArrayList: ArrayList<documentpageModel>,
                            internal var mCustomOnClickListener: DocumentAdapterOnClickListener) : BaseAdapter() {
    override fun getView(i: Int, viewa: View?, viewGroup: ViewGroup?): View? {
        var view :View?
        val viewHolder: ViewHolder1s
        if (viewa == null) {
            view = LayoutInflater.from(context).inflate(R.layout.trippagelayo,
                viewGroup, false)
            viewHolder=ViewHolder1s(view)
            view.tag = viewHolder
        } else {
            view=viewa
            viewHolder= view.tag as ViewHolder1s
        }
        val id=listModelArrayList[i].id
        // An id of 2 gives the compact row. An id of 1 or null falls to the detailed branch.
        if (id!=null && id==2){

            viewHolder.rideid.setText(listModelArrayList[i].name)
            // Rows are recycled, so each branch must set hideme's visibility. Otherwise a view
            // that last showed the other kind of item would keep its old state.
            viewHolder.hideme.visibility=View.GONE

            val options = RequestOptions()
            options.placeholder(R.drawable.document_upload_placeholder)
            options.error(R.drawable.document_upload_placeholder)
            // image is the source here and in the full-screen intent.
            Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(listModelArrayList[i].image)
                .into(viewHolder.itemimage)

        }else{
            viewHolder.hideme.visibility= View.VISIBLE

            // The label comes from a string resource and is joined to the name with ": ". For a
            // name of Box this gives "<label>: Box".
            viewHolder.rideid.setText(context.getString(R.string.trip_page_item_info_item_name) + ": " + listModelArrayList[i].name)

            // quantity is shown in the expirydate view and, below, weight in the hint view.
            viewHolder.expirydate.setText(context.getString(R.string.quantity) + ": " + listModelArrayList[i].quantity)

            viewHolder.hint.setText(context.getString(R.string.weight) + ": " + listModelArrayList[i].weight)
            val options = RequestOptions()
            options.placeholder(R.drawable.document_upload_placeholder)
            options.error(R.drawable.document_upload_placeholder)
            Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(listModelArrayList[i].image)
                .into(viewHolder.itemimage)

            // length, width and height form the dimensions; for example 10, 20 and 5 give
            // "LxWxH : 10x20x5".
            viewHolder.length.setText("LxWxH : " + listModelArrayList[i].length + "x" + listModelArrayList[i].width +"x"+listModelArrayList[i].height  )
        }

        // This is set on each bind, so a reused row opens the image for its present position.
        viewHolder.itemimage.setOnClickListener {
            val intent = Intent(context, Imageviewacti::class.java)
            intent.putExtra("imagenamee",listModelArrayList[i].image)
            context.startActivity(intent)
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return listModelArrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The count equals the list size, so getView receives positions from 0 to size minus 1.
     */
    override fun getCount(): Int {
        return listModelArrayList.size
    }
}
