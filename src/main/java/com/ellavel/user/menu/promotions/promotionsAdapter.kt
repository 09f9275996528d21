/*
 * Lists promo codes in a RecyclerView, one row per promoCodeDetailsModel, showing its title, code
 * and expiry date. Taps on the select button, info icon and header go to the CustomOnClickListener
 * with the row's position, and a header tap also copies the code to the clipboard. A row's type
 * field picks its look: "yes" shows it as selected with a remove button, which writes empty coupon
 * values to SessionManager and marks the row "no".
 */
package com.ellavel.user.menu.promotions

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.session.SessionManager

class promotionsAdapter(private val mContext: Activity, private val mData: List<promoCodeDetailsModel>?, internal var mCustomOnClickListener: CustomOnClickListener) :
        RecyclerView.Adapter<promotionsAdapter.ViewHolder>() {
    /**
     * Built once for each adapter from the activity; only the remove button uses it.
     */
    private var mSessionManager: SessionManager? = SessionManager(mContext)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.promotionslist, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        // Returning on null lets mData be used as non-null below; getItemCount already reports 0
        // for a null list.
        if (mData == null) return
        val promo_title = mData[i].promo_title
        val promo_code = mData[i].promo_code
        val expiry_date = mData[i].expiry_date
        viewHolder.promotitle.text = promo_title
        viewHolder.promo_code_detail.text = promo_code
        viewHolder.promodate.text = expiry_date
        // The click handlers read adapterPosition when the tap happens, not the bound index, so a
        // moved row reports where it is now, or NO_POSITION (-1) once it is removed.
        viewHolder.promoselect.setOnClickListener {
            mCustomOnClickListener.onItemClickListener(it, viewHolder.adapterPosition)
        }
        viewHolder.promoinfo.setOnClickListener {
            mCustomOnClickListener.onItemClickListener(it, viewHolder.adapterPosition)
        }
        viewHolder.promoheader.setOnClickListener {
            mCustomOnClickListener.onItemClickListener(it, viewHolder.adapterPosition)
            // Copy the promo code to the clipboard
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This copies the same promo code text shown in the row.
            clipboard.text = promo_code
        }
        // Unlike the click handlers, this uses the index i captured at bind time;
        // notifyDataSetChanged then rebinds every row so this one is drawn unselected.
        viewHolder.promoremove.setOnClickListener{
            mSessionManager?.setSelectedCouponCode("","","","")
            mData[i].type = "no"
            notifyDataSetChanged()
        }

        // Only the exact string "yes" counts as selected; null, "no" or any other value takes the
        // unselected branch.
        if (mData[i].type == "yes"){
            // Both branches set the same properties, so a recycled view never keeps the previous
            // row's look.
            viewHolder.promoselect.background =  mContext.getDrawable(R.drawable.bg_round_corners_common_alert)
            viewHolder.promoheader.background = mContext.getDrawable(R.drawable.add_selected_curve_bg)
            viewHolder.promoselect.text= mContext.getResources().getText(R.string.selected)
            viewHolder.promoselect.setTextColor(mContext.getResources().getColor(R.color.white))
            viewHolder.promoremove.visibility = View.VISIBLE
        }
        else{
            viewHolder.promoselect.background =  mContext.getDrawable(R.drawable.add_new_card_curve_bg)
            viewHolder.promoheader.background = mContext.getDrawable(R.drawable.add_new_card_curve_bg)
            viewHolder.promoselect.text= mContext.getResources().getText(R.string.select)
            viewHolder.promoselect.setTextColor(mContext.getResources().getColor(R.color.black))
            viewHolder.promoremove.visibility = View.GONE
        }

    }


    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val promoheader :ConstraintLayout
        val promotitle: TextView
        val promo_code_detail: TextView
        val promodate: TextView
        val promoselect: TextView
        val promoremove: TextView
        val promoinfo: ImageView

        init {
            promoheader = itemView.findViewById(R.id.promoheader)
            promotitle = itemView.findViewById(R.id.promotions_title)
            promo_code_detail = itemView.findViewById(R.id.promo_code)
            promodate = itemView.findViewById(R.id.promotions_date)
            promoselect = itemView.findViewById(R.id.promotions_select)
            promoremove = itemView.findViewById(R.id.promotions_remove)
            promoinfo = itemView.findViewById(R.id.promotions_info)
        }
    }
}
