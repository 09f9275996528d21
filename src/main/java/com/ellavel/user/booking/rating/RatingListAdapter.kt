/*
 * Shows each ReviewOption as a RecyclerView row with its title and a rating bar, inflated from
 * item_rating_list. onBindViewHolder fills a row from the list item at the bound position. Each
 * rating change is passed to the CustomOnRatingBarChangeListener with that position and the new
 * value. The adapter never writes a rating back into the list itself, so the receiver must update
 * the item for a rebound row to keep the new value.
 */
package com.ellavel.user.booking.rating

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.R
import com.ellavel.user.booking.rating.Modal.ReviewOption
import com.ellavel.user.interfaces.CustomOnRatingBarChangeListener

/**
 * Ratings List Adapter
 */
class RatingListAdapter(
    var mContext: Activity, var mRatingsList: List<ReviewOption>,
    var mCustomOnRatingBarChangeListener: CustomOnRatingBarChangeListener
) : RecyclerView.Adapter<RatingListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_rating_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.mRatingsList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder?.mTitleTv?.text = mRatingsList[position]?.optionTitle

        // fromUser is ignored, so the programmatic rating assignment below is reported too. The
        // lambda captures the bind-time position, not adapterPosition.
        holder?.mRatingBar?.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                mCustomOnRatingBarChangeListener.onRatingChanged(position, rating)
            }
        // Set after the listener, so a reused row shows this item's own rating.
        holder?.mRatingBar?.rating = mRatingsList[position].rating

    }

    /**
     * itemView is forced non-null; both views are looked up once here and reused on every bind.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var mTitleTv: TextView? = null
        var mRatingBar: RatingBar? = null

        init {
            mTitleTv = itemView?.findViewById(R.id.item_rating_list_text_view_title)
            mRatingBar = itemView?.findViewById(R.id.item_rating_bar_rating_bar)
        }

    }
}
