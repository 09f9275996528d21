/*
 * Shows a list of promo codes and a bottom sheet where the user can type in a new code. onCreate
 * registers for EventBus events, wires the views, the view model observers and the sheet, then
 * requests the list if the device is online. Network results come back as IntentServiceResult
 * events and are routed by apiName. List responses go to the view model's parser, whose LiveData
 * fills the list or shows the empty message. Add-code responses are parsed in this class and shown
 * in the sheet. Both tapping a row and a successful code entry store the chosen coupon in
 * SessionManager.
 */
package com.ellavel.user.menu.promotions

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.session.SessionManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class PromotionsActivity : AppCompatActivity() {
    private var mSessionManager: SessionManager? = null
    private var mAdapter: promotionsAdapter? = null
    private var mLoader: Dialog? = null
    private var mBottomCancelImg: ImageView? = null
    private var mBottomSubmitpromo: TextView? = null
    private var mBottomgroup: Group? = null
    private var mBottomcodeStatus: TextView? = null
    private var mBottomtitle: TextView? = null
    private var mBottomoffer: TextView? = null
    private var mBottomdate: TextView? = null
    private var mPromocode: EditText? = null
    private var mBottomremove: TextView? = null
    private var mBottomclear: ImageView? = null
    /**
     * Stays null until initBottomSheetAlert runs. The toggle method of the same name reads its
     * state to decide whether to open or close the sheet.
     */
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Assigned in initiviewmodel. startPromocodeGetApi and the submit handler use it, so it must
     * be set before either runs.
     */
    lateinit var mViewModel: promotionsviewmodel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotions)
        // Paired with the unregister in onDestroy. Results of this screen's API calls reach
        // ApiResult only while the activity is registered.
        EventBus.getDefault().register(this)
        initization()
        // Must run before startPromocodeGetApi, which reads the lateinit view model.
        // initBottomSheetAlert must run before any sheet handler, because those handlers use the
        // sheet fields with !!.
        initiviewmodel()
        initBottomSheetAlert()
        startPromocodeGetApi()
    }

    private fun initization() {
        mSessionManager = SessionManager(this)
        mLoader = Loader(this).create()

        //back
        val backIv: ImageView = findViewById(R.id.activity_promotions_image)
        backIv.setOnClickListener {
            finish()
        }

        //add textview
        val addText: CustomTextViewRegular = findViewById(R.id.activity_promotions_add_text)
        addText.setOnClickListener {
            // Calls the toggle: an expanded sheet collapses, and any other state resets the entry
            // fields and expands the sheet.
            bottomSheetBehaviorAlert()
        }
    }

    private fun initiviewmodel() {
        mViewModel = ViewModelProviders.of(this).get(promotionsviewmodel::class.java)
        mViewModel.searchResult().observe(this, Observer {
            // An empty list shows the no-data layout and leaves the recycler's old adapter in
            // place. The loader was already dismissed by ApiResult before the parser ran.
            if (it.size == 0) {
                val noDataLay: LinearLayout = findViewById(R.id.nodatamessage)
                noDataLay.visibility = View.VISIBLE
            } else {
                mLoader?.dismiss()
                val noDataLay: LinearLayout = findViewById(R.id.nodatamessage)
                noDataLay.visibility = View.GONE
                showPromoCodeList(it)
            }
        })
        // Puts the server's message text into the no-data layout and shows that layout. The list
        // itself is not cleared here.
        mViewModel.resmessageobserver().observe(this, Observer {
            val textView: CustomTextViewRegular = findViewById(R.id.textmess)
            textView.setText(it)
            val layout: LinearLayout = findViewById(R.id.nodatamessage)
            layout.visibility = View.VISIBLE
        })
    }


    private fun startPromocodeGetApi() {
        // When offline, nothing is requested and no loader or message is shown.
        if (AppUtils.isConnectedToInternet(applicationContext)) {
            mLoader?.show()
            mViewModel.startapi(applicationContext)
        }
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the view updates below are allowed.
     * The loader is dismissed for every event, whatever its apiName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        mLoader?.dismiss()
        val resultValue = intentServiceResult.resultValue
        val apiName = intentServiceResult.apiName
        // "failed" marks a failed request; any other resultValue is treated as the response body.
        // A null apiName matches neither branch, so the event is ignored.
        if (apiName.equals("promo_get_api")) {
            if (resultValue == "failed") {
                val txt =
                    Toast.makeText(applicationContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT)
                txt.show()
            } else {
                mViewModel.promoCodeGetParser(applicationContext, resultValue)
            }
        } else if (apiName.equals("promo_get_add_api")) {
            if (resultValue == "failed") {
                val txt =
                    Toast.makeText(applicationContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT)
                txt.show()
            } else {
                applypromocode(resultValue)

            }
        }
    }


    /**
     * Each call builds a new layout manager and a new adapter. The click listener captures
     * listData and changes its items in place.
     */
    private fun showPromoCodeList(listData: List<promoCodeDetailsModel>) {
        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = RecyclerView.VERTICAL
        val rvList: RecyclerView = findViewById(R.id.activity_promotions_recycler_view_list)
        rvList.layoutManager = layoutManager
        mAdapter = promotionsAdapter(this@PromotionsActivity, listData, object : CustomOnClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                // Only the tapped row is flagged "yes" before the adapter refresh, so it alone
                // redraws as selected. All four promo fields must be non-null, or the !! calls throw.
                listData.forEach { it.type = "no" }
                listData.get(position).type = "yes"
                mSessionManager?.setSelectedCouponCode(
                    listData.get(position).promo_id!!,
                    listData.get(position).promo_code!!,
                    listData.get(position).promo_type!!,
                    listData.get(position).promo_value!!
                )


                // A full refresh is needed because two rows change: the one just chosen and
                // whichever row was "yes" before.
                mAdapter!!.notifyDataSetChanged()
            }
        })
        val rvList1: RecyclerView = findViewById(R.id.activity_promotions_recycler_view_list)
        rvList1.adapter = mAdapter
    }


    // apply promocode parser
    private fun applypromocode(finalresponse: String) {
        val obj = JSONObject(finalresponse)
        // Status "1" and "2" both count as success, and "0" shows the error. Any other status
        // leaves the sheet unchanged. For example, status "2" with a response object hides the
        // invalid box, saves the coupon and shows its details.
        try {
            val status = obj.optString("status", "")
            if (status.equals("1") || status.equals("2")) {
                val view: LinearLayout = findViewById(R.id.invalid_coupon_ll)
                view.visibility = View.GONE
                val response = obj.optJSONObject("response")
                val mPromo_id = response.optString("promo_id", "")
                val mPromo_code = response.optString("promo_code", "")
                val mExpiry_date = response.optString("expiry_date", "")
                val mPromo_title = response.optString("promo_title", "")
                val mPromo_type = response.optString("promo_type", "")
                val mPromo_value = response.optString("promo_value", "")
                response.optString("currency_code", "")
                val mMessage = response.optString("message", "")



                // Stores the same four values a row tap stores, so the typed code becomes the
                // selected coupon.
                mSessionManager?.setSelectedCouponCode(mPromo_id, mPromo_code, mPromo_type, mPromo_value)

                bottomsheetvalue(mMessage, mPromo_title, mPromo_code, mExpiry_date)

            } else if (status.equals("0")) {
                // For status "0", "response" is a plain message string rather than an object.
                val mMessage = obj.optString("response", "")
                val view: CustomTextViewRegular = findViewById(R.id.tv_error_message)
                view.setText(mMessage)
                val view1: LinearLayout = findViewById(R.id.invalid_coupon_ll)
                view1.visibility = View.VISIBLE
                // Submit stays hidden until the text changes; onTextChanged then shows it again
                // for non-empty text.
                mBottomSubmitpromo!!.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // bottom sheet change value
    private fun bottomsheetvalue(message: String, title: String, promoCode: String, expiryDate: String) {
        val promotions: CustomTextViewRegular = findViewById(R.id.activity_promotions_add_text)
        // The add-text view supplies the window used to hide the keyboard.
        AppUtils.hideKeyboard(this@PromotionsActivity, promotions)
        mBottomSubmitpromo!!.setVisibility(View.GONE)
        mBottomgroup!!.setVisibility(View.VISIBLE)
        mBottomcodeStatus!!.text = message
        mBottomtitle!!.text = title
        mBottomoffer!!.text = promoCode
        mBottomdate!!.text = expiryDate
    }


    // bottom sheet initialization
    private fun initBottomSheetAlert() {
        // Every sheet field is looked up inside this layout. The later !! calls depend on each of
        // these ids being present in it.
        val bottomSheet: ConstraintLayout = findViewById(R.id.alert_bottom_sheet_layout)
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(bottomSheet)
        mPromocode = bottomSheet.findViewById<EditText>(R.id.editText)
        mBottomCancelImg = bottomSheet.findViewById<ImageView>(R.id.bottom_sheet_cancel_img)
        mBottomSubmitpromo = bottomSheet.findViewById<TextView>(R.id.bottom_sheet_submit)
        mBottomcodeStatus = bottomSheet.findViewById<TextView>(R.id.promo_code_added_message)
        mBottomtitle = bottomSheet.findViewById<TextView>(R.id.response_title_txt)
        mBottomoffer = bottomSheet.findViewById<TextView>(R.id.response_offer_txt)
        mBottomdate = bottomSheet.findViewById<TextView>(R.id.response_exp_date_txt)
        mBottomgroup = bottomSheet.findViewById<Group>(R.id.bottom_group)
        mBottomremove = bottomSheet.findViewById<TextView>(R.id.promo_remove_txt)
        mBottomclear = bottomSheet.findViewById<ImageView>(R.id.bottom_clear)

        val promotions: CustomTextViewRegular = findViewById(R.id.activity_promotions_add_text)
        AppUtils.showKeyboard(this@PromotionsActivity, promotions)

        mPromocode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text sets the primary colour and shows submit and the clear icon. Empty
            // text sets the grey colour and hides the error box and the clear icon, but leaves
            // submit's visibility unchanged. Whitespace alone counts as non-empty here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    mBottomSubmitpromo!!.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    mBottomSubmitpromo!!.visibility = View.VISIBLE
                    mBottomclear?.visibility = View.VISIBLE
                } else {
                    mBottomSubmitpromo!!.setBackgroundColor(resources.getColor(R.color.black_lite))
                    val view: LinearLayout = findViewById(R.id.invalid_coupon_ll)
                    view.visibility = View.GONE
                    mBottomclear?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })


        // cancel bottom sheet
        mBottomCancelImg?.setOnClickListener {
            val promotions: CustomTextViewRegular = findViewById(R.id.activity_promotions_add_text)
            AppUtils.hideKeyboard(this@PromotionsActivity, promotions)
            // Collapses or resets the sheet through the toggle, then reloads the list so a newly
            // added code can appear.
            bottomSheetBehaviorAlert()
            startPromocodeGetApi()
        }
        mBottomclear?.setOnClickListener {
            // Emptying the text also fires onTextChanged's empty branch, which greys out submit.
            mPromocode?.setText("")
            mBottomclear?.visibility = View.GONE
            val view: LinearLayout = findViewById(R.id.invalid_coupon_ll)
            view.visibility = View.GONE
            mBottomSubmitpromo?.visibility = View.VISIBLE
        }

        // Returns the sheet to entry mode. Only views change here; the coupon stored in
        // SessionManager is left as it was.
        mBottomremove?.setOnClickListener {
            mBottomremove!!.setVisibility(View.GONE)
            mBottomSubmitpromo!!.setVisibility(View.VISIBLE)
            mBottomgroup!!.setVisibility(View.GONE)
            mPromocode?.setText("")
        }


        // add promo code
        mBottomSubmitpromo?.setOnClickListener {
            // Input is trimmed only for this check, so "  " sends nothing while " AB " is sent
            // untrimmed.
            if (mPromocode?.text?.trim()?.length!! > 0) {
                mLoader?.show()
                mViewModel.startpromoapi(
                    applicationContext,
                    mPromocode?.text.toString()
                )
            }
        }


        // Keeps activity_promo_view visible while the sheet is expanded or half expanded, and
        // hides it once the sheet collapses.
        bottomSheetBehaviorAlert?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {

                    BottomSheetBehavior.STATE_COLLAPSED -> {

                        val view: LinearLayout = findViewById(R.id.activity_promo_view)
                        view.visibility = View.GONE

                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        val view: LinearLayout = findViewById(R.id.activity_promo_view)
                        view.visibility = View.VISIBLE


                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {

                        // Any drag snaps the sheet back to expanded, so it cannot be swiped
                        // closed. It closes only through the toggle: the add text, the cancel icon
                        // or back.
                        bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED

                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        val view: LinearLayout = findViewById(R.id.activity_promo_view)
                        view.visibility = View.VISIBLE


                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * From STATE_EXPANDED the sheet collapses. From any other state (collapsed, half expanded,
     * dragging and so on), the text, result views and error are cleared, submit is shown and the
     * sheet expands.
     */
    private fun bottomSheetBehaviorAlert() {
        if (bottomSheetBehaviorAlert != null && bottomSheetBehaviorAlert!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_COLLAPSED
            val view: LinearLayout = findViewById(R.id.activity_promo_view)
            view.visibility = View.GONE
        } else {

            mPromocode?.setText("")
            mBottomgroup!!.setVisibility(View.GONE)
            mBottomtitle!!.text = ""
            mBottomoffer!!.text = ""
            mBottomdate!!.text = ""
            val view1: CustomTextViewRegular = findViewById(R.id.tv_error_message)
            view1.setText("")
            val view: LinearLayout = findViewById(R.id.invalid_coupon_ll)
            view.visibility = View.GONE
            mBottomSubmitpromo!!.setVisibility(View.VISIBLE)

            bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
            val view2: LinearLayout = findViewById(R.id.activity_promo_view)
            view2.visibility = View.VISIBLE
            mBottomclear?.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // The first back press closes an expanded sheet, and the next one finishes the activity.
        if (bottomSheetBehaviorAlert != null && bottomSheetBehaviorAlert!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorAlert()
        } else {
            super.onBackPressed()
        }
    }


    override fun onDestroy() {
        // Matches the register call in onCreate, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


}
