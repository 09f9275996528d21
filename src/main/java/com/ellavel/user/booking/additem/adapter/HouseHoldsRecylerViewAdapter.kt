/*
 * Shows one card per household room from a Realm result set and writes each edit straight back to
 * Realm through HouseHoldsRealmController. Binding reads the stored fields, fills the row and
 * attaches text, radio and spinner listeners, each keyed by the row's item_id. Only the last row
 * shows the pickup and drop instructions, purchase order, carry-to-flight radios and balloon card.
 * Image taps go to the CustomOnClickListener instead of being handled here. The balloon option
 * list is rebuilt from session data on every bind and shared by all rows.
 */
package com.ellavel.user.booking.additem.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.realmodel.HouseHoldsRealmModel
import com.ellavel.user.R
import com.ellavel.user.booking.additem.interfaces.CustomOnClickListener
import com.ellavel.user.session.SessionManager
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.util.ArrayList

/**
 * Needs the activity for inflation, strings and session access, the live Realm results as the row
 * source, and a callback for image-upload taps.
 */
class HouseHoldsRecylerViewAdapter(activity: Activity, realm_house_holds: RealmResults<HouseHoldsRealmModel>, customOnClickListener: CustomOnClickListener) : RecyclerView.Adapter<HouseHoldsRecylerViewAdapter.ViewHolder>() {

    private var mActivity: Activity = activity
    private lateinit var mSessionManager: SessionManager
    /**
     * Row count and every per-row read and write go through this list, so it must be non-null
     * before the RecyclerView asks for a count.
     */
    private var dataRealm: RealmResults<HouseHoldsRealmModel>? = realm_house_holds

    private var mCustomOnClickListener: CustomOnClickListener? = customOnClickListener

    var realmController: HouseHoldsRealmController? = HouseHoldsRealmController()
    var realm = realmController?.getRealm()

    /**
     * One list shared by all rows: the first entry is a label string and entries 1..n are the
     * counts "1".."n", so spinner index n means n balloons.
     */
    var mRoomCountArrayList: ArrayList<String> = ArrayList()

    /**
     * The session manager needs the activity, so it is created here after mActivity is set.
     */
    init {
        mSessionManager = SessionManager(this.mActivity)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(this.mActivity).inflate(
            R.layout.item_house_holds_recyler_adapter,
            viewGroup,
            false
        )
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // When the results are null the row is left as inflated, with no data and no listeners.
        if (dataRealm != null) {

            viewHolder.et_house_holds_pickup_instruction?.setRawInputType(InputType.TYPE_CLASS_TEXT)
            viewHolder.et_house_holds_pickup_instruction?.setImeActionLabel(
                mActivity.resources?.getString(
                    R.string.done
                ), EditorInfo.IME_ACTION_DONE
            )
            viewHolder.et_house_holds_pickup_instruction?.imeOptions = EditorInfo.IME_ACTION_DONE

            viewHolder.et_house_holds_drop_instruction?.setRawInputType(InputType.TYPE_CLASS_TEXT)
            viewHolder.et_house_holds_drop_instruction?.setImeActionLabel(
                mActivity.resources?.getString(
                    R.string.done
                ), EditorInfo.IME_ACTION_DONE
            )
            viewHolder.et_house_holds_drop_instruction?.imeOptions = EditorInfo.IME_ACTION_DONE

            // The watchers are attached before the last-row setText calls below. Those calls fire
            // the watchers, which write the loaded values back to Realm.
            setItemPickupInstructionsTextChangeListner(viewHolder, position)
            setItemDropInstructionsTextChangeListner(viewHolder, position)
            setItemToFlightCheckedChangeListner(viewHolder, position)
            setItemPoTextChangeListner(viewHolder, position)

            // With 3 items, positions 0 and 1 hide the extra cards and only position 2 shows them.
            if (position == itemCount - 1) {

                viewHolder.cv_pickup_instruction?.visibility = View.VISIBLE
                viewHolder.et_house_holds_pickup_instruction?.setText(dataRealm!![position]?.item_pickup_instructions)

                viewHolder.cv_drop_instruction?.visibility = View.VISIBLE
                viewHolder.et_house_holds_drop_instruction?.setText(dataRealm!![position]?.item_drop_instructions)

                viewHolder.lnr_radio_instruction?.visibility = View.VISIBLE
                // The balloon card stays hidden when the session's balloon suggestion is "0". A
                // held-over row is not reset here, because getItemViewType gives each position its
                // own holder.
                if (mSessionManager.geBallonSuggestion() != "0") {
                    viewHolder.cv_balloons?.visibility = View.VISIBLE
                }

                viewHolder.cv_purchase_order?.visibility = View.VISIBLE
                viewHolder.et_house_holds_po?.setText(dataRealm!![position]?.item_po)

                // Any stored value other than exactly "Yes" checks No. Setting the radio fires the
                // group listener, which writes the matching text to Realm.
                if (dataRealm!![position]?.item_carry_to_flight == "Yes") {
                    viewHolder.yes_rb?.isChecked = true
                } else {
                    viewHolder.no_rb?.isChecked = true
                }

            } else {
                viewHolder.cv_pickup_instruction?.visibility = View.GONE
                viewHolder.cv_drop_instruction?.visibility = View.GONE
                viewHolder.lnr_radio_instruction?.visibility = View.GONE
                viewHolder.cv_balloons?.visibility = View.GONE
                viewHolder.cv_purchase_order?.visibility = View.GONE
            }

            // The title is the room string plus a one-based index, so position 0 reads "<room> 1".
            viewHolder.tv_room_title?.text =
                mActivity.getString(R.string.room).toString() + " " + (position + 1)

            // An image load runs only when the stored URI text is not empty. Until Picasso
            // finishes, the upload icon shows as the placeholder.
            if (dataRealm!![position]?.item_image_uri.toString() != "") {
                val uri = Uri.parse(dataRealm!![position]?.item_image_uri.toString())
                Picasso.with(mActivity).load(uri).
                    placeholder(mActivity.resources?.getDrawable(R.drawable.ic_item_image_upload))
                    .into(viewHolder.iv_house_holds_upload_image)
            }

            /*HouseHolds Image Upload*/
            viewHolder.iv_house_holds_upload_image?.setOnClickListener(object : View.OnClickListener {
                // The callback gets the holder's current adapter position, but the item_id from
                // the position captured at bind time, tagged "image_upload".
                override fun onClick(view: View) {
                    if (mCustomOnClickListener != null) {
                        mCustomOnClickListener!!.onItemClickListenerImageUpload(
                            view,
                            viewHolder.adapterPosition,
                            dataRealm!![position]?.item_id!!,
                            "image_upload"
                        )
                    }
                }
            })

            // When the balloon key is empty the shared list keeps whatever the last bind left in
            // it.
            val suggestionInfo = mSessionManager.getHelperSuggestionInfo()
            if (suggestionInfo[mSessionManager.KEY_HELPER_BALLOON] != "") {
                mRoomCountArrayList.clear()
                mRoomCountArrayList.add(mActivity.resources?.getString(R.string.number_of_balloons)!!)
                // The stored count must be a whole number, or parseInt throws. For "3" the list
                // becomes the label, "1", "2", "3".
                val countofroom = Integer.parseInt(suggestionInfo[mSessionManager.KEY_HELPER_BALLOON]!!)
                for (i in 0 until countofroom) {
                    mRoomCountArrayList.add((i + 1).toString())
                }
            }

            val mHouseHoldsRoomCountAdapter = HouseHoldsRoomCountAdapter(this.mActivity, mRoomCountArrayList)
            viewHolder.mSpinnerballoons?.adapter = mHouseHoldsRoomCountAdapter

            try {
                // Balloons are stored as text. The literal "null" is skipped, and a stored "2"
                // selects index 2, which is the entry "2". A non-numeric value or a too-large
                // index lands in the catch and leaves the default selection.
                var selection = dataRealm!![position]?.balloons
                if (selection != "null") {
                    viewHolder.mSpinnerballoons?.setSelection(Integer.parseInt(selection!!))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The listener is set after setSelection, so restoring the stored value does not count
            // as a new choice.
            viewHolder.mSpinnerballoons?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, selection: Int, p3: Long) {
                    // The selected index is passed both as a number and as its text, so index 0,
                    // the label entry, is reported as "0".
                    realmController?.updateHouseHoldsballonsFewItems(selection, selection.toString())
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Throws if the results are null, so the adapter must be given a non-null set.
        return dataRealm!!.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they shift whenever rows are inserted or removed.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes each row a view type of its own. RecyclerView pools holders
        // by type, so a holder is never reused for a different position.
        return position;
    }

    /**
     * Each keystroke writes the whole current text as the purchase order of the row's item_id. The
     * position is captured at bind time.
     */
    private fun setItemPoTextChangeListner(viewHolder: ViewHolder, position: Int) {
        viewHolder.et_house_holds_po?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {}

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                realmController?.updateHouseHoldsPo(dataRealm?.get(position)?.item_id!!, s.toString())
            }
        })
    }

    /**
     * This writes the pickup instructions on every text change, keyed by the item_id at the bound
     * position.
     */
    private fun setItemPickupInstructionsTextChangeListner(viewHolder: ViewHolder, position: Int) {
        viewHolder.et_house_holds_pickup_instruction?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {}

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                realmController?.updateHouseHoldsPickupInstructionsFewItems(dataRealm?.get(position)?.item_id!!,s.toString())
            }
        })
    }

    /**
     * This writes the drop instructions on every text change, the same way as the pickup watcher.
     */
    private fun setItemDropInstructionsTextChangeListner(viewHolder: ViewHolder, position: Int) {
        viewHolder.et_house_holds_drop_instruction?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {}

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                realmController?.updateHouseHoldsDropInstructionsFewItems(dataRealm?.get(position)?.item_id!!,s.toString())
            }
        })
    }

    private fun setItemToFlightCheckedChangeListner(viewHolder: ViewHolder, position: Int) {
        viewHolder.item_to_flight_rg?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // The checked id maps to "Yes" only for yes_rb. Any other id falls back to "No",
            // including -1 when the group is cleared.
            override fun onCheckedChanged(p0: RadioGroup?, id: Int) {

                var checked_radio_text = "No"

                if (id == viewHolder.yes_rb!!.id) {
                    checked_radio_text = "Yes"
                } else if (id == viewHolder.no_rb!!.id) {
                    checked_radio_text = "No"
                }

                realmController?.updateItemCarryToFlightFewItems(
                    dataRealm?.get(position)?.item_id!!,
                    checked_radio_text
                )
            }
        })
    }

    /**
     * Each view is looked up once when the holder is created. The fields are nullable, and every
     * use goes through ?., so a layout missing an id skips that step silently.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var cv_pickup_instruction: CardView? = itemView.findViewById(R.id.cv_instruction_pickup)
        var cv_drop_instruction: CardView? = itemView.findViewById(R.id.cv_instruction_drop)
        var cv_purchase_order: CardView? = itemView.findViewById(R.id.cv_purchase_order)
        var iv_house_holds_upload_image: ImageView? = itemView.findViewById(R.id.iv_house_holds_upload_image)
        var tv_room_title: TextView? = itemView.findViewById(R.id.tv_house_holds_room_title)
        var et_house_holds_pickup_instruction: EditText? =
            itemView.findViewById(R.id.et_cv_instruction_pickup_comments)
        var et_house_holds_drop_instruction: EditText? = itemView.findViewById(R.id.et_cv_instruction_drop_comments)
        var et_house_holds_po: EditText? = itemView.findViewById(R.id.et_purchase_order)

        /**
         * This layout holds the carry-to-flight radio group and is shown or hidden as one block on
         * the last row.
         */
        var lnr_radio_instruction: LinearLayout? = itemView.findViewById(R.id.lnr_house_holds_stairs_header)

        /**
         * The spinner's entries come from mRoomCountArrayList, and its index is the stored balloon
         * count.
         */
        var mSpinnerballoons: Spinner? = itemView.findViewById(R.id.spinner_balloons_room_count)
        var cv_balloons: CardView? = itemView.findViewById(R.id.cv_balloons)

        /**
         * The group's listener reads yes_rb and no_rb with !!, so both buttons must exist in the
         * layout.
         */
        var item_to_flight_rg: RadioGroup? = itemView.findViewById(R.id.radiogroup_house_hold)
        var yes_rb: RadioButton? = itemView.findViewById(R.id.radio_house_holds_yes)
        var no_rb: RadioButton? = itemView.findViewById(R.id.radio_house_holds_no)
    }
}
