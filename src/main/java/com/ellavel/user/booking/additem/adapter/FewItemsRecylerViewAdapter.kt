/*
 * Shows one editable card for each stored few-items record in a Realm result set, and writes every
 * edit straight back through FewItemsRealmController, keyed by the record's item id.
 * onBindViewHolder fills each card from its record. It then attaches text watchers and a radio
 * listener that save changes as they happen, and wires buttons that pass add, delete and
 * image-upload requests to the CustomOnClickListener given at construction. Only the last card
 * shows the pickup and drop instructions, the carry-to-flight choice, the purchase order field
 * and, while under the session's maximum item count, the add button. The session's helper
 * suggestion info supplies the unit labels and that maximum.
 */
package com.ellavel.user.booking.additem.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.realmodel.FewItemsRealmModel
import com.ellavel.user.R
import com.ellavel.user.booking.additem.interfaces.CustomOnClickListener
import com.ellavel.user.session.SessionManager
import com.squareup.picasso.Picasso

import io.realm.Realm
import io.realm.RealmResults

class FewItemsRecylerViewAdapter(activity: Activity, item_count: Int,
                                 realm_few_items: RealmResults<FewItemsRealmModel>,
                                 customOnClickListener: CustomOnClickListener)
    : RecyclerView.Adapter<FewItemsRecylerViewAdapter.ViewHolder>() {

    private var mItemCount: Int = item_count
    /**
     * Nullable in type, but set from the non-null constructor argument; the session manager below
     * and the keyboard-hiding click handlers unwrap it with !!.
     */
    private var mActivity: Activity? = activity

    /**
     * Set in init before any bind. Every bind step and every listener looks up its record here by
     * position, and uses that record's item id as the key for Realm updates, so each record must
     * have a non-null item id or the !! after getItem_id() throws.
     */
    private var dataRealm: RealmResults<FewItemsRealmModel>? = null

    private var mMaxRoom = ""
    private var mMaxItem = ""
    private var mWeightUnit = ""
    private var mAreaUnit = ""
    private var mWeight = ""
    private var mGirth = ""

    /**
     * Receives the add, delete and image-upload requests, tagged with the action strings "add",
     * "delete" and "image_upload".
     */
    private var mCustomOnClickListener: CustomOnClickListener? = null

    /**
     * All writes in this adapter go through this controller, and each call site checks it for null
     * first, so with a null controller edits would still show on screen but would not be stored.
     */
    var realmController: FewItemsRealmController? = FewItemsRealmController()
    var realm: Realm? = realmController?.getRealm()

    var realmControllerItemInfo: ItemInfoRealmController? = ItemInfoRealmController()
    var realmItemInfo: Realm? = realmControllerItemInfo?.getRealm()

    /**
     * Read on every bind for the helper suggestion map: KEY_HELPER_WEIGHTUNIT and
     * KEY_HELPER_AREAUNIT for field hints, KEY_HELPER_MAXITEM for the add-button limit. Property
     * initializers run in declaration order, so mActivity is already set when this runs.
     */
    private var mSessionManager: SessionManager = SessionManager(mActivity!!)

    init {
        dataRealm = realm_few_items
        mCustomOnClickListener = customOnClickListener
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder at the same position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The row count comes straight from the Realm results, so it follows inserts and deletions in
     * that result set once the adapter is notified.
     */
    override fun getItemCount(): Int {
        return dataRealm!!.size
    }

    /**
     * Ids are plain positions, so they shift when an earlier row is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.item_few_items_recyler_adapter, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (dataRealm != null) {

            // Setting only the raw input type changes what the keyboard is told, not how the view
            // handles text, so the keyboard can offer the Done action labelled with R.string.done.
            holder.et_few_items_pickup_instruction?.setRawInputType(InputType.TYPE_CLASS_TEXT)
            holder.et_few_items_pickup_instruction?.setImeActionLabel(mActivity?.resources?.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
            holder.et_few_items_pickup_instruction?.setImeOptions(EditorInfo.IME_ACTION_DONE)

            holder.et_few_items_drop_instruction?.setRawInputType(InputType.TYPE_CLASS_TEXT)
            holder.et_few_items_drop_instruction?.setImeActionLabel(mActivity?.resources?.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
            holder.et_few_items_drop_instruction?.setImeOptions(EditorInfo.IME_ACTION_DONE)

            // Unit hints are set only when a weight unit is stored. An empty weight unit leaves
            // all four hints as the layout defines them, even if an area unit exists. With a
            // weight unit of kg, the weight hint is the weight string followed by (kg); length,
            // width and height use the area unit in the same way.
            if (!mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_WEIGHTUNIT].equals("")) {

                holder.til_item_weight?.hint = mActivity?.getString(R.string.weight) + "(" + mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_WEIGHTUNIT] + ")"
                holder.til_item_length?.hint = mActivity?.getString(R.string.length) + "(" + mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_AREAUNIT] + ")"
                holder.til_item_width?.hint = mActivity?.getString(R.string.width) + "(" + mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_AREAUNIT] + ")"
                holder.til_item_height?.hint = mActivity?.getString(R.string.height) + "(" + mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_AREAUNIT] + ")"
            }

            // Only the last row carries the booking-wide fields: instructions, purchase order and
            // the carry-to-flight choice.
            if (position == itemCount - 1) {
                holder.cv_instruction_pickup?.visibility = View.VISIBLE
                if (holder.et_few_items_pickup_instruction != null) {
                    // Views are filled before this call attaches its watchers, so the watchers
                    // added below do not write these loaded values back.
                    holder.et_few_items_pickup_instruction!!.setText(dataRealm!!.get(position)?.getItem_pickup_instructions())
                }
                holder.cv_instruction_drop?.visibility = View.VISIBLE
                if (holder.et_few_items_drop_instruction != null) {
                    holder.et_few_items_drop_instruction!!.setText(dataRealm!!.get(position)?.getItem_drop_instructions())
                }

                holder.lnr_radio_header?.visibility = View.VISIBLE
                holder.cv_purchase_order?.visibility = View.VISIBLE

                if (holder.et_few_items_po != null) {
                    holder.et_few_items_po!!.setText(dataRealm!!.get(position)?.getItem_po())
                }

                // Any stored value other than exactly Yes, including null or empty, checks No. The
                // checked-change listener is set later in this call, so that listener does not
                // fire for this selection.
                if (dataRealm!!.get(position)?.getItem_carry_to_flight().equals("Yes")) {
                    holder.yes_rb?.setChecked(true)
                } else {
                    holder.no_rb?.setChecked(true)
                }
            } else {
                // Non-last rows must hide these sections explicitly, because visibility set during
                // an earlier bind stays on the holder.
                holder.cv_instruction_pickup?.visibility = View.GONE
                holder.cv_instruction_drop?.visibility = View.GONE
                holder.lnr_radio_header?.visibility = View.GONE
                holder.cv_purchase_order?.visibility = View.GONE
            }
            if (position == itemCount - 1) {
                // KEY_HELPER_MAXITEM must hold an integer string, or toInt() throws. With a
                // maximum of 3, the button shows on the last row at position 1 (two rows, 1 < 2)
                // but hides at position 2 (three rows, 2 < 2 is false), so no more than three rows
                // can be requested through it.
                if (position < mSessionManager.getHelperSuggestionInfo()[mSessionManager.KEY_HELPER_MAXITEM]!!.toInt() - 1) {
                    holder.tv_add_item?.visibility = View.VISIBLE
                } else {
                    holder.tv_add_item?.visibility = View.GONE
                }
            } else {
                holder.tv_add_item?.visibility = View.GONE
            }

            // Numbers the rows from 1, so position 0 gets the item string followed by " 1".
            holder.til_item_name?.hint = mActivity?.getString(R.string.item) + " " + (position + 1)
            if (holder.et_item_name != null) {
                holder.et_item_name!!.setText(dataRealm!!.get(position)?.getItem_name())
            }

            if (holder.et_item_quantity != null) {
                holder.et_item_quantity!!.setText(dataRealm!!.get(position)?.getItem_quantity())
            }

            if (holder.et_item_weight != null) {
                holder.et_item_weight!!.setText(dataRealm!!.get(position)?.getItem_weight())
            }

            if (holder.et_item_lenght != null) {
                holder.et_item_lenght!!.setText(dataRealm!!.get(position)?.getItem_length())
            }

            if (holder.et_item_width != null) {
                holder.et_item_width!!.setText(dataRealm!!.get(position)?.getItem_width())
            }

            if (holder.et_item_height != null) {
                holder.et_item_height!!.setText(dataRealm!!.get(position)?.getItem_height())
            }

            // A non-empty stored uri is loaded by Picasso, with the upload icon as the placeholder
            // while it loads.
            if (!dataRealm!!.get(position)?.getItem_image_uri().toString().equals("")) {
                val uri = Uri.parse(dataRealm!!.get(position)?.getItem_image_uri().toString())
                Picasso.with(mActivity).load(uri)
                        .placeholder(mActivity?.resources?.getDrawable(R.drawable.ic_item_image_upload))
                        .into(holder.iv_few_items_upload_image)
            } else {
                // With no image, the upload icon is shown, and the stored uri and image name are
                // both reset to empty so the pair stays consistent.
                Picasso.with(mActivity).load(R.drawable.ic_item_image_upload)
                        .into(holder.iv_few_items_upload_image)
                if (realmController != null) {
                    realmController!!.updateItemImageUriFewItems(dataRealm!!.get(position)?.getItem_id()!!, "")
                }
                if (realmController != null) {
                    realmController!!.updateItemImageNameFewItems(dataRealm!!.get(position)?.getItem_id()!!, "")
                }
            }

            // Each listener captures this bind's position, not adapterPosition, and resolves the
            // item id from dataRealm at the moment it fires.
            setItemNameTextChangeListner(holder, position)
            setItemQuantityTextChangeListner(holder, position)
            setItemWeightTextChangeListner(holder, position)
            setItemLengthTextChangeListner(holder, position)
            setItemWidthTextChangeListner(holder, position)
            setItemHeightTextChangeListner(holder, position)
            setItemDropInstructionsTextChangeListner(holder, position)
            setItemPickupInstructionsTextChangeListner(holder, position)
            setItemToFlightCheckedChangeListner(holder, position)
            setItemPoTextChangeListner(holder, position)

            if (holder.tv_add_item != null) {
                // The add request carries the current text of all six item fields, read from the
                // views at click time rather than from Realm.
                holder.tv_add_item!!.setOnClickListener(View.OnClickListener {
                    if (mCustomOnClickListener != null) {
                        mCustomOnClickListener!!.onItemClickListenerAdd(
                                it,
                                holder.adapterPosition, "add",
                                dataRealm!!.get(position)?.getItem_id()!!,
                                holder.et_item_name?.text.toString(),
                                holder.et_item_quantity?.text.toString(),
                                holder.et_item_weight?.text.toString(),
                                holder.et_item_lenght?.text.toString(),
                                holder.et_item_width?.text.toString(),
                                holder.et_item_height?.text.toString())
                    }
                })
            }

            if (holder.iv_few_items_delete != null) {
                holder.iv_few_items_delete!!.setOnClickListener(View.OnClickListener {

                    // A single remaining row is cleared in place instead of removed, so the list
                    // never becomes empty through this button.
                    if (itemCount == 1) {

                        // These setText calls fire the watchers attached in onBindViewHolder,
                        // which store the empty text for name, quantity, weight and the three
                        // dimensions. For length, width and height, the empty string passes the
                        // leading-zero check and is also stored.
                        holder.et_item_name?.setText("")
                        holder.et_item_quantity?.setText("")
                        holder.et_item_weight?.setText("")
                        holder.et_item_lenght?.setText("")
                        holder.et_item_width?.setText("")
                        holder.et_item_height?.setText("")

                        // Instructions and the carry-to-flight choice are reset only in Realm
                        // (carry-to-flight back to No). The notifyDataSetChanged below rebinds the
                        // row, so the views reload the cleared values.
                        if (realmController != null) {
                            realmController!!.updateItemPickupInstructionsFewItems(dataRealm?.get(position)?.getItem_id()!!, "")
                        }
                        if (realmController != null) {
                            realmController!!.updateItemDropInstructionsFewItems(dataRealm?.get(position)?.getItem_id()!!, "")
                        }
                        if (realmController != null) {
                            realmController!!.updateItemCarryToFlightFewItems(dataRealm?.get(position)?.getItem_id()!!, "No")
                        }
                        Picasso.with(mActivity).load(R.drawable.ic_item_image_upload)
                                .into(holder.iv_few_items_upload_image)
                        // With a single row, index 0 is the same record as position.
                        if (realmController != null) {
                            realmController!!.updateItemImageUriFewItems(dataRealm!!.get(0)?.getItem_id()!!, "")
                        }
                        if (realmController != null) {
                            realmController!!.updateItemImageNameFewItems(dataRealm!!.get(0)?.getItem_id()!!, "")
                        }
                        notifyDataSetChanged()
                    } else {
                        // With more than one row, removal is left to the listener, which gets the
                        // item id and the action string delete.
                        if (mCustomOnClickListener != null) {
                            mCustomOnClickListener!!.onItemClickListenerDelete(
                                    it,
                                    holder.adapterPosition,
                                    dataRealm!!.get(position)?.getItem_id()!!, "delete")
                        }
                    }
                })
            }

            if (holder.iv_few_items_upload_image != null) {
                // The upload itself is handled by the listener, which gets the row's item id and
                // the action string image_upload.
                holder.iv_few_items_upload_image!!.setOnClickListener {
                    if (mCustomOnClickListener != null) {
                        mCustomOnClickListener!!.onItemClickListenerImageUpload(
                                it,
                                holder.adapterPosition,
                                dataRealm!!.get(position)?.getItem_id()!!, "image_upload")
                    }
                }
            }

            if (holder.cl_few_items != null) {
                // Tapping the row background or any of its cards dismisses the soft keyboard;
                // every handler uses cl_few_items only as the source of the window token.
                holder.cl_few_items!!.setOnClickListener {
                    hideKeyboard(mActivity!!, holder.cl_few_items!!)
                }
            }
            if (holder.cv_few_items != null) {
                holder.cv_few_items!!.setOnClickListener {
                    hideKeyboard(mActivity!!, holder.cl_few_items!!)
                }
            }
            if (holder.cv_purchase_order != null) {
                holder.cv_purchase_order!!.setOnClickListener {
                    hideKeyboard(mActivity!!, holder.cl_few_items!!)
                }
            }
            if (holder.cv_instruction_pickup != null) {
                holder.cv_instruction_pickup!!.setOnClickListener {
                    hideKeyboard(mActivity!!, holder.cl_few_items!!)
                }
            }
            if (holder.cv_instruction_drop != null) {
                holder.cv_instruction_drop!!.setOnClickListener {
                    hideKeyboard(mActivity!!, holder.cl_few_items!!)
                }
            }
        }
    }

    /**
     * Flags of 0 put no limit on which keyboard is hidden. The view supplies only the window
     * token, so any attached view in the same window would do.
     */
    fun hideKeyboard(context: Activity, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Each change stores the full current text, not the delta, so Realm always holds what the
     * field shows, apart from the rejected leading-zero text.
     */
    private fun setItemHeightTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_height != null) {
            holder.et_item_height!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Text starting with 0, such as 0 or 05, is cleared. The clearing setText
                    // re-enters this method with empty text, which does not start with 0, so an
                    // empty height is stored.
                    if (p0!!.startsWith("0")) {
                        holder.et_item_height?.setText("")
                    } else {
                        if (realmController != null) {
                            realmController!!.updateItemHeightFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                        }
                    }
                }
            })
        }
    }

    /**
     * Uses the same leading-zero rule as height: text such as 07 is cleared, and the resulting
     * empty text is stored as the width.
     */
    private fun setItemWidthTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_width != null) {
            holder.et_item_width!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.startsWith("0")) {
                        holder.et_item_width?.setText("")

                    } else {
                        if (realmController != null) {
                            realmController!!.updateItemWidthFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())

                        }
                    }
                }
            })
        }
    }

    /**
     * Uses the same leading-zero rule as height and width, storing the length through
     * updateItemLengthFewItems.
     */
    private fun setItemLengthTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_lenght != null) {
            holder.et_item_lenght!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.startsWith("0")) {
                        holder.et_item_lenght?.setText("")
                    } else {
                        if (realmController != null) {
                            realmController!!.updateItemLengthFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                        }
                    }
                }
            })
        }
    }

    /**
     * Unlike the three dimension fields, weight has no leading-zero check, so text such as 0 or 05
     * is stored exactly as typed on every keystroke.
     */
    private fun setItemWeightTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_weight != null) {
            holder.et_item_weight!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemWeightFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }

    /**
     * Quantity is stored as typed on every keystroke, with no leading-zero or numeric check in
     * this adapter.
     */
    private fun setItemQuantityTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_quantity != null) {
            holder.et_item_quantity!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemQuantityFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }

    /**
     * Stores the whole name on every change, so clearing the field stores an empty name.
     */
    private fun setItemNameTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_item_name != null) {
            holder.et_item_name!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemNameFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }

    /**
     * The purchase order field is shown only on the last row, so in practice only the last
     * record's purchase order is edited here.
     */
    private fun setItemPoTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_few_items_po != null) {
            holder.et_few_items_po!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemPoFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }

    /**
     * Saves pickup instructions on every change; only the last row shows this field.
     */
    private fun setItemPickupInstructionsTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_few_items_pickup_instruction != null) {
            holder.et_few_items_pickup_instruction!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemPickupInstructionsFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }

    /**
     * Saves drop instructions on every change; only the last row shows this field.
     */
    private fun setItemDropInstructionsTextChangeListner(holder: ViewHolder, position: Int) {
        if (holder.et_few_items_drop_instruction != null) {
            holder.et_few_items_drop_instruction!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int,
                                               arg2: Int, arg3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (realmController != null) {
                        realmController!!.updateItemDropInstructionsFewItems(dataRealm?.get(position)?.getItem_id()!!, p0.toString())
                    }
                }
            })
        }
    }


    /**
     * setOnCheckedChangeListener replaces any earlier listener on the group, so each bind leaves
     * exactly one carry-to-flight listener bound to this call's position.
     */
    private fun setItemToFlightCheckedChangeListner(holder: ViewHolder, position: Int) {
        if (holder.item_to_flight_rg != null) {
            holder.item_to_flight_rg!!.setOnCheckedChangeListener { radioGroup, i ->

                var item_carry_to_flight: String = "No"

                // A checked id that matches neither button, for example the -1 sent when the group
                // is cleared, keeps the default No, so Realm always gets Yes or No.
                when (i) {
                    holder.yes_rb!!.id -> item_carry_to_flight = "Yes"
                    holder.no_rb!!.id -> item_carry_to_flight = "No"

                }

                if (realmController != null) {
                    realmController!!.updateItemCarryToFlightFewItems(dataRealm?.get(position)?.getItem_id()!!, item_carry_to_flight)
                }
            }
        }
    }

    /**
     * Holds nullable references to the card's views, looked up once when the holder is created. An
     * id missing from the layout leaves its field null, and the bind steps guarded by ?. or a null
     * check then skip that view.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var til_item_name: TextInputLayout? = null
        var til_item_quantity: TextInputLayout? = null
        var til_item_weight: TextInputLayout? = null
        var til_item_length: TextInputLayout? = null
        var til_item_width: TextInputLayout? = null
        var til_item_height: TextInputLayout? = null

        var et_item_name: EditText? = null
        var et_item_quantity: EditText? = null
        var et_item_weight: EditText? = null
        var et_item_lenght: EditText? = null
        var et_item_width: EditText? = null
        var et_item_height: EditText? = null
        var tv_add_item: TextView? = null
        var cv_instruction_pickup: CardView? = null
        var cv_instruction_drop: CardView? = null
        var cv_few_items: CardView? = null
        var cv_purchase_order: CardView? = null
        var et_few_items_pickup_instruction: EditText? = null
        var et_few_items_drop_instruction: EditText? = null
        var iv_few_items_delete: ImageView? = null
        var iv_few_items_upload_image: ImageView? = null
        var cl_few_items: ConstraintLayout? = null
        var lnr_radio_header: LinearLayout? = null
        var item_to_flight_rg: RadioGroup? = null
        var yes_rb: RadioButton? = null
        var no_rb: RadioButton? = null
        var et_few_items_po: EditText? = null

        /**
         * Field names and layout ids differ in places: et_item_lenght is bound to
         * et_few_items_length, the quantity views use the quatity ids, the instruction fields use
         * the et_cv_instruction_*_comments ids, and lnr_radio_header is bound to
         * lnr_item_stairs_header.
         */
        init {
            til_item_name = itemView.findViewById(R.id.til_few_items_item_name)
            til_item_quantity = itemView.findViewById(R.id.til_few_items_quatity)
            til_item_weight = itemView.findViewById(R.id.til_few_items_weight)
            til_item_length = itemView.findViewById(R.id.til_few_items_length)
            til_item_width = itemView.findViewById(R.id.til_few_items_width)
            til_item_height = itemView.findViewById(R.id.til_few_items_height)

            et_item_name = itemView.findViewById(R.id.et_few_items_item_name)
            et_item_quantity = itemView.findViewById(R.id.et_few_items_quatity)
            et_item_weight = itemView.findViewById(R.id.et_few_items_weight)
            et_item_lenght = itemView.findViewById(R.id.et_few_items_length)
            et_item_width = itemView.findViewById(R.id.et_few_items_width)
            et_item_height = itemView.findViewById(R.id.et_few_items_height)
            tv_add_item = itemView.findViewById(R.id.tv_few_items_add_item)
            cv_instruction_pickup = itemView.findViewById(R.id.cv_instruction_pickup)
            cv_instruction_drop = itemView.findViewById(R.id.cv_instruction_drop)
            cv_few_items = itemView.findViewById(R.id.cv_few_items)
            cv_purchase_order = itemView.findViewById(R.id.cv_purchase_order)
            et_few_items_pickup_instruction = itemView.findViewById(R.id.et_cv_instruction_pickup_comments)
            et_few_items_drop_instruction = itemView.findViewById(R.id.et_cv_instruction_drop_comments)
            iv_few_items_delete = itemView.findViewById(R.id.iv_few_items_delete)
            iv_few_items_upload_image = itemView.findViewById(R.id.iv_few_items_upload_image)
            cl_few_items = itemView.findViewById(R.id.constraint_layout_item_info)
            lnr_radio_header = itemView.findViewById(R.id.lnr_item_stairs_header)
            item_to_flight_rg = itemView.findViewById(R.id.radiogroup_item)
            yes_rb = itemView.findViewById(R.id.radio_item_yes)
            no_rb = itemView.findViewById(R.id.radio_item_no)
            et_few_items_po = itemView.findViewById(R.id.et_purchase_order)

        }
    }
}
