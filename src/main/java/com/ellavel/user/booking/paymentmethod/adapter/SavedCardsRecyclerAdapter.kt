/*
 * Lists saved payment cards in a RecyclerView, inflating one saved_cards_list_adapter row per card
 * in the list it was given. Each bind shows the card number and image, marks the default card with
 * the selected or unselected check, and decides whether the delete icon shows. Row taps and delete
 * taps go to the listener with the row position, so the caller handles selection and deletion. The
 * adapter keeps the list it was given, so edits to it appear only after the adapter is notified.
 */
package com.ellavel.user.booking.paymentmethod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.booking.paymentmethod.interfaces.SavedCardSelectOnClickListener
import com.ellavel.user.booking.paymentmethod.model.SavedCardsModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class SavedCardsRecyclerAdapter(
    context: Context,
    data: ArrayList<SavedCardsModel>,
    show_Delete: Boolean,
    listener: SavedCardSelectOnClickListener
) : RecyclerView.Adapter<SavedCardsRecyclerAdapter.ViewHolder>() {

    var mContext: Context? = context
    var mData: ArrayList<SavedCardsModel>? = data
    var mShowDelete: Boolean? = show_Delete
    var mListener: SavedCardSelectOnClickListener? = listener

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.saved_cards_list_adapter, viewGroup, false)
        return ViewHolder(view, viewType)
    }

    /**
     * Throws if mData has been set to null, whereas onBindViewHolder guards with let instead.
     */
    override fun getItemCount() = mData!!.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        mData?.let {
            // The delete option is only offered when more than one card is saved
            if (it.size == 0) {
                viewHolder.cardDeleteIv.visibility = View.GONE
            } else if (it.size == 1) {
                viewHolder.cardDeleteIv.visibility = View.GONE
            } else {
                // With two or more cards, the icon shows only when the constructor flag asks for
                // it; for example, three cards with show_Delete false leaves it hidden.
                if (mShowDelete!!) {
                    viewHolder.cardDeleteIv.visibility = View.VISIBLE
                } else {
                    viewHolder.cardDeleteIv.visibility = View.GONE
                }
            }

            // A card counts as default only when is_default equals the string "1"; any other value
            // shows the unselected check.
            if (it[position].is_default
                    .equals("1")
            ) {
                Picasso.with(mContext!!).load(R.drawable.ic_language_setting_select)
                    .into(viewHolder.defaultPaymentIv)
            } else {
                Picasso.with(mContext!!).load(R.drawable.ic_language_setting_unselect)
                    .into(viewHolder.defaultPaymentIv)
            }
            val dataModal = it[position]
            viewHolder.savedCardNumberTv.text = dataModal.card_number
            // Loads the model's image into the card-type icon, showing booking_card_ic until it
            // arrives.
            Picasso.with(mContext!!).load(dataModal.image)
                .placeholder(mContext?.resources?.getDrawable(R.drawable.booking_card_ic))
                .into(viewHolder.cardTypeIv)

            // Both listeners report the position this row was bound with, not a fresh adapter
            // position.
            viewHolder.rootview.setOnClickListener {
                mListener?.onSavedCardsItemClickListener(position)
            }

            viewHolder.cardDeleteIv.setOnClickListener {
                mListener?.onCardDelteItemClickListener(position)
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so later binds reuse them.
     */
    inner class ViewHolder(itemView: View, viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        val savedCardNumberTv: TextView = itemView.findViewById(R.id.saved_card_number_tv)
        val cardDeleteIv: ImageView = itemView.findViewById(R.id.iv_delete_payment_method)
        val defaultPaymentIv: ImageView = itemView.findViewById(R.id.iv_default_payment_check)
        val savedCardGroup: Group = itemView.findViewById(R.id.saved_cards_group)
        val cardTypeIv: ImageView = itemView.findViewById(R.id.saved_card_type_iv)
        val rootview: ConstraintLayout = itemView.findViewById(R.id.savedcards_recycleradapter_constraint)

    }


}
