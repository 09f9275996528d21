/*
 * Binds two parallel lists, menu labels and icon resource ids, into RecyclerView rows, one row per
 * label. Each row's click is forwarded to the supplied CustomOnClickListener with the holder's
 * current adapter position. The divider under a row is hidden only on the last row.
 */
package com.ellavel.user.menu

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.interfaces.CustomOnClickListener

import java.util.ArrayList

class MenuPageListAdapter(
        var mContext: Activity?,
        var mMenuListName: ArrayList<String>,
        var mMenuListIcons: ArrayList<Int>,
        var mCustomOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<MenuPageListAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view :View = LayoutInflater.from(mContext).inflate(R.layout.item_menu_page_list,parent,false)
        val myViewHolder = MyViewHolder(view)
        view.setOnClickListener{
            // adapterPosition is read at click time, so it reflects later moves and can be
            // RecyclerView.NO_POSITION (-1) while an update is pending.
            mCustomOnClickListener.onItemClickListener(view,myViewHolder.adapterPosition)
        }
        return myViewHolder
    }

    /**
     * The count comes from the names list, so the icons list must be at least as long or
     * onBindViewHolder throws IndexOutOfBoundsException.
     */
    override fun getItemCount() = mMenuListName.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.mItemName?.text = mMenuListName[position]
        holder.mItemIcon?.setImageResource(mMenuListIcons[position])
        // With 5 items only position 4 hides its divider. The else branch restores the divider on
        // recycled holders that were last bound to the final row.
        if (position == itemCount - 1){
            holder.mBottomLine?.visibility = View.GONE
        }else{
            holder.mBottomLine?.visibility = View.VISIBLE
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        var mItemName: TextView? = itemView.findViewById(R.id.item_menu_page_list_text_view_item_name)
        var mItemIcon: ImageView? = itemView.findViewById(R.id.item_menu_page_list_image_view_icon)
        var mBottomLine: View? = itemView.findViewById(R.id.item_menu_page_list_view)
    }
}
