/*
 * Shows a list of EquipmentModel items as rows, each with a name and a selection checkbox. When an
 * item's custom_field is "1", the row also shows an editable panel for length, capability and a
 * slides toggle. onBindViewHolder first restores the row from its item. It then attaches listeners
 * that write the user's changes back into the same list. The checkbox sets is_selected to "1" or
 * "0" and reports through OnItemClickCheckBox, while the text fields and the toggle edit the first
 * EquipmentDataModel in the item's data list. The Slides field is a single adapter-wide value that
 * every row's toggle and text listeners read and write.
 */
package com.ellavel.user.booking.specialequipment.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.user.R
import com.ellavel.user.booking.specialequipment.model.EquipmentDataModel
import com.ellavel.user.booking.specialequipment.model.EquipmentModel

import java.util.ArrayList

/**
 * The list is kept by reference, so edits made by the row listeners change the EquipmentModel
 * objects the caller passed in.
 */
class EquipmentListAdapter(
    activity: Context,
    equipmentList: ArrayList<EquipmentModel>,
    itemClickCheckBox: OnItemClickCheckBox
) : RecyclerView.Adapter<EquipmentListAdapter.ViewHolder>() {
    /**
     * Holds "yes" or "no" and starts as "no". A text listener uses it as the slides value when it
     * creates the first data entry for an item with an empty data list.
     */
    private var Slides = "no"
    private var equipmentList: ArrayList<EquipmentModel>? = equipmentList
    internal var activity: Context? = activity
    internal var onItemClickCheckBox: OnItemClickCheckBox? = itemClickCheckBox

    /**
     * Receives the new checked state and the bound position. It is called on user taps and also
     * during binding, for each item whose is_selected is "1".
     */
    interface OnItemClickCheckBox {
        fun OnClick(isChecked: Boolean, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_equipment_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is fetched by bind position. The listeners below instead re-read
        // holder.adapterPosition, so they follow the row if it is later rebound to another item.
        val `object` = equipmentList?.get(position)

        holder.name.text = `object`?.name
        // The previous bind's listener belongs to another item, so it must not see the states set below.
        holder.checkBox.setOnCheckedChangeListener(null)

        // is_selected and custom_field are string flags compared with "1". Any other value,
        // including null, counts as unset.
        if (`object`?.`is_selected`=="1") {
            holder.checkBox.isChecked = true
            `object`?.is_selected = "1"
            // Because this runs during bind, the same position can be reported as checked every
            // time its row comes back into view.
            onItemClickCheckBox?.OnClick(true, position)
            if (`object`?.custom_field=="1"){
                holder.equipmentFields.visibility = View.VISIBLE
                // Requires a non-null data list for a selected custom-field item. An empty list
                // just leaves the fields as they are.
                val size = `object`?.data?.size!!
                if(size>0){
                    holder.et_equipment_lenth.setText(`object`!!.data!![0].length)
                    holder.et_equipment_capability.setText(`object`!!.data!![0].capability)
                    // Copying this item's slides value into the shared Slides lets a later text
                    // edit that creates an entry reuse it.
                    Slides = `object`!!.data!![0].slides!!
                    // Set, not flipped: a recycled row's toggle may already be on.
                    holder.toggleButton.isChecked = `object`!!.data!![0].slides == "yes"
                }
            }else{
                holder.equipmentFields.visibility = View.GONE
            }

        } else {
            // A recycled row may still show another item's choice and values.
            holder.checkBox.isChecked = false
            holder.equipmentFields.visibility = View.GONE
            // The hidden fields are still filled from the first data entry, so checking the box
            // later shows that item's stored values. A missing or empty data list gives null here,
            // which clears the field.
            holder.et_equipment_lenth.setText(`object`?.data?.firstOrNull()?.length)
            holder.et_equipment_capability.setText(`object`?.data?.firstOrNull()?.capability)
            holder.toggleButton.isChecked = `object`?.data?.firstOrNull()?.slides == "yes"
        }

        // This listener is attached only after the states above are set, so those programmatic
        // changes do not reach it. A tap updates is_selected, shows the panel only for
        // custom-field items and reports to the callback.
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                `object`?.is_selected = "1"
                if (`object`?.custom_field == "1"){
                    holder.equipmentFields.visibility = View.VISIBLE
                }
            } else {
                `object`?.is_selected = "0"
                holder.equipmentFields.visibility = View.GONE
            }
            onItemClickCheckBox?.OnClick(isChecked, position)
        }

        // Stores the typed length in the first data entry. If the data list is empty, it appends a
        // new entry built from the typed length, the shared Slides and the current capability
        // text. For example, with empty data, Slides "no" and capability "20", typing "5" gives
        // one entry made from "5", "no" and "20".
        holder.et_equipment_lenth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Requires data to be non-null. The position is read when the text changes, so the
                // value goes to whichever item the row shows at that moment.
                val size = equipmentList!![holder.adapterPosition].data?.size!!
                if (size>0){
                    equipmentList!![holder.adapterPosition].data!![0].length = s.toString()
                }else{
                    val equipmentDataModel = EquipmentDataModel(
                        s.toString(),
                        Slides,
                        holder.et_equipment_capability.text.toString()
                    )
                    equipmentList!![holder.adapterPosition].data!!.add(
                        equipmentDataModel
                    )
                }
            }
        })

        // Works like the length watcher, but for capability. On an empty list it appends an entry
        // built from the current length text, Slides and the new capability.
        holder.et_equipment_capability.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val size = equipmentList!![holder.adapterPosition].data?.size!!
                if (size>0){
                    equipmentList!![holder.adapterPosition].data!![0].capability = s.toString()
                }else{
                    val equipmentDataModel = EquipmentDataModel(
                        holder.et_equipment_lenth.text.toString(),
                        Slides,
                        s.toString()
                    )
                    equipmentList!![holder.adapterPosition].data!!.add(
                        equipmentDataModel
                    )
                }
            }
        })



        // Sets the shared Slides to "yes" or "no". If the item already has a data entry, it
        // rewrites that entry's length, slides and capability from the row's current views. With
        // an empty data list only Slides changes, and a later text edit uses it when creating the
        // entry.
        holder.toggleButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {

                        Slides = "yes"

                        val size = equipmentList!![holder.adapterPosition].data?.size!!
                        if (size>0){
                            equipmentList!![holder.adapterPosition].data!![0].length = holder.et_equipment_lenth.text.toString()
                            equipmentList!![holder.adapterPosition].data!![0].slides = Slides
                            equipmentList!![holder.adapterPosition].data!![0].capability = holder.et_equipment_capability.text.toString()
                        }

                    } else {
                        Slides = "no"
                        val size = equipmentList!![holder.adapterPosition].data?.size!!
                        if (size>0){
                            equipmentList!![holder.adapterPosition].data!![0].length = holder.et_equipment_lenth.text.toString()
                            equipmentList!![holder.adapterPosition].data!![0].slides = Slides
                            equipmentList!![holder.adapterPosition].data!![0].capability = holder.et_equipment_capability.text.toString()
                        }
                    }
                }
            })


    }

    override fun getItemCount(): Int {
        // Throws if the list is null. Otherwise the row count follows the list's current size.
        return equipmentList?.size!!
    }

    /**
     * Looks up the row's views once when the row is inflated. The same holder is then rebound to
     * different items as rows are recycled.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val name: TextView = view.findViewById<TextView>(R.id.equipment_name)
        internal val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.checkBox)
        internal val equipmentFields: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.equipment_fields)
        internal val et_equipment_lenth: EditText = view.findViewById<EditText>(R.id.et_equipment_lenth)
        internal val et_equipment_capability: EditText = view.findViewById<EditText>(R.id.et_equipment_capability)
        internal val toggleButton: ToggleButton = view.findViewById<ToggleButton>(R.id.toggleButton)
    }
}
