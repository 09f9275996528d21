/*
 * Backs a ListView of language rows, each showing a name and a check image chosen from the row's
 * select_image flag. The adapter reads the caller's list directly and keeps no selection state of
 * its own, so the owner changes the flags in that list and then calls notifyDataSetChanged to
 * redraw the checks.
 */
package com.ellavel.user.menu.languagesetting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ellavel.user.R
import com.ellavel.user.menu.languagesetting.model.languagePojo

class SettingLanguageAdapter(private var  mContext: Context, private var  mData: ArrayList<languagePojo>) : BaseAdapter() {
    private var inflater : LayoutInflater
    private var  selected_image: String? = null

    init {
        inflater = LayoutInflater.from(mContext)
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a row and caches its two views in a ViewHolder stored as the tag, so recycled rows
     * skip findViewById. Both the text and the image are set on every call, so a reused row never
     * keeps an earlier row's check state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val language = mData.get(position)

        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_list_item, parent, false)
            holder = ViewHolder()
            holder.name = convertView!!.findViewById<TextView>(R.id.item_name)
            holder.imageView=convertView!!.findViewById(R.id.item_check_image)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.name!!.text = language.language_name

        // Only the exact string "1" shows the selected icon; "0", null or any other value shows
        // the unselected one.
        if(language.select_image.equals("1")){
            holder.imageView!!.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_language_setting_select))
        }else{
            holder.imageView!!.setImageDrawable(mContext!!.getDrawable(R.drawable.ic_language_setting_unselect))
        }

        return convertView
    }


    private class ViewHolder {
         internal var name: TextView? = null
         internal var imageView: ImageView? = null
    }
}
