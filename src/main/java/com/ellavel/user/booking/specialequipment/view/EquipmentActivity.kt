/*
 * Shows an equipment list from the view model, lets the user tick entries, and returns the ticked
 * ones to the calling screen. On create, it registers on EventBus, reads any earlier selection
 * from the "equipment_data" extra, shows a loader and requests "list_equipment_api". doThis closes
 * the loader on every EventBus result and hands the list result to the view model parser. Each
 * success LiveData emission runs setadaptervalue, which lays the caller's entries over the fresh
 * list by id and fills data with the selected rows. Submit checks data and sends it back through
 * setResult.
 */
package com.ellavel.user.booking.specialequipment.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.R
import com.ellavel.user.Utils.SnackFlashBar
import com.ellavel.user.booking.specialequipment.adapter.EquipmentListAdapter
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.booking.specialequipment.viewmodel.EquipmentViewModel
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.eventbus.IntentServiceResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class EquipmentActivity : AppCompatActivity() {
    /**
     * Selected entries: replaced in setadaptervalue and on each checkbox callback, then checked
     * and returned on submit.
     */
    private var data = ArrayList<EquipmentModel>()
    /**
     * Entries the caller passed in; stays empty when the extra is absent.
     */
    private var data_intent = ArrayList<EquipmentModel>()
    private var mContext: Context? = null
    private lateinit var viewModel: EquipmentViewModel
    private var snackFlashBar: SnackFlashBar? = null
    private var mLoader: Dialog? = null
    private var mDialog: Dialog? = null
    private lateinit var mEquipmentList: RecyclerView
    /**
     * Validation flags: 0 means passed, 1 means some custom-field entry failed. Both are reset on
     * each submit.
     */
    private var mLength = 0
    private var mCapability = 0
    var equipmentadapter: EquipmentListAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipment)
        initization()
        viewModelInit()
    }

    private fun initization() {

        // Lets doThis receive API results; onDestroy undoes this.
        EventBus.getDefault().register(this)
        mEquipmentList = findViewById<RecyclerView>(R.id.equipment_list)
        snackFlashBar = SnackFlashBar(this)
        // Shown before the list request; doThis dismisses it when any result arrives.
        mLoader = Loader(this).create()
        if (intent.hasExtra("equipment_data")){
            data_intent=intent.getSerializableExtra("equipment_data") as ArrayList<EquipmentModel>
        }


        findViewById<ImageView>(R.id.equipment_back).setOnClickListener { finish() }
        findViewById<CustomTextViewRegular>(R.id.submit_txt).setOnClickListener {
            // Reset first so a failure from an earlier tap does not block a corrected submit.
            mLength=0
            mCapability=0
            // A custom-field equipment needs a length, and then a capability
            for (i in 0 until data.size) {
                if (data[i].custom_field == "1") {
                    if (data[i].data!!.size > 0) {
                        if (data[i].data!![0].length == "") {
                            mLength = 1

                        }else
                        {
                           if (data[i].data!![0].capability == "")
                           {
                               mCapability=1
                           }

                        }

                    } else {
                        mLength = 1
                    }

                }

            }

            // With both flags set, serverhitmethod shows only the length error.
            serverhitmethod(mLength, mCapability)


        }

    }

    private fun serverhitmethod(length: Int, capability: Int) {

        // If one row lacks a length and another lacks a capability, only this message shows.
        if (length == 1) {

            snackFlashBar!!.snackBar(
                getString(R.string.app_name),
                getString(R.string.length_emprt),
                findViewById<ConstraintLayout>(R.id.header_layout),
                "error"
            )
        } else if (capability == 1) {

            snackFlashBar!!.snackBar(
                getString(R.string.app_name),
                getString(R.string.capability_empty),
                findViewById<ConstraintLayout>(R.id.header_layout),
                "error"
            )

        } else {
            // It uses the same "equipment_data" key this screen reads, so the caller can pass the
            // result back in next time.
            val intent = Intent()
            // data holds the rows with is_selected "1", collected when the list is set and on each
            // checkbox change.
            intent.putExtra("equipment_data", data)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun viewModelInit() {
        viewModel = ViewModelProviders.of(this).get(EquipmentViewModel::class.java)
        lodaerstart()

        // doThis matches the result by this name.
        viewModel.EquipmentRegisterApiCall(this, "list_equipment_api")
        viewModel.EquipmentReasonApiSuccessResult()
            .observe(this, object : Observer<List<EquipmentModel>> {
                override fun onChanged(equipmentList: List<EquipmentModel>?) {

                    // Each emission rebuilds the layout manager and the adapter.
                    setadaptervalue(equipmentList)


                }
            })
        // Does nothing on failure; doThis still dismisses the loader.
        viewModel.EquipmentReasonApifailureResult().observe(this, object : Observer<String> {
            override fun onChanged(s: String?) {

            }
        })
    }

    private fun setadaptervalue(equipmentList: List<EquipmentModel>?) {
        var layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        mEquipmentList.setLayoutManager(layoutManager)

        // Restore the entries passed in by the caller over the freshly loaded list
        if (data_intent.size > 0) {
            // For each fresh row, each caller entry with the same id replaces it in place; the
            // last match wins. The cast assumes the list is mutable. Example: fresh ids 1,2,3 and
            // a caller entry for id 2 marked "1" yield a selected row 2 with the caller's data.
            for (i in equipmentList!!.indices) {

                for (j in data_intent.indices) {
                    if (equipmentList[i].id == data_intent[j].id) {
                        (equipmentList as MutableList<EquipmentModel>)[i] = EquipmentModel(
                            data_intent[j].name,
                            data_intent[j].is_selected,
                            data_intent[j].id,
                                data_intent[j].custom_field,
                                data_intent[j].data
                        )
                    }
                }
            }

        }
        // The caller's selection counts even if none of its rows is ever bound.
        data = ArrayList(equipmentList!!.filter { it.is_selected == "1" })
        // The adapter gets this same list object, so the callback reads whatever is_selected
        // values those rows hold at click time.
        equipmentadapter = EquipmentListAdapter(
            this,
            equipmentList as ArrayList<EquipmentModel>,
            object: EquipmentListAdapter.OnItemClickCheckBox {
                // isChecked and position are ignored; data is rebuilt by scanning every row.
                override fun OnClick(isChecked: Boolean, position: Int) {

                    data = ArrayList()
                    for (i in equipmentList!!.indices) {
                        if (equipmentList.get(i).is_selected == "1") {
                            data.add(equipmentList.get(i))
                        }
                    }
                }
            })
        mEquipmentList.setAdapter(equipmentadapter)
    }

    fun lodaerstart() {
        if (mLoader != null) {
            mLoader!!.show()
        }
    }

    /**
     * doThis calls this for every result, whatever its apiName.
     */
    fun loaderclose() {
        if (mLoader != null) {
            if (mLoader != null) mLoader!!.dismiss()
        }
    }

    /**
     * Runs on the main thread, so the snackbar, toast and finish calls here run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doThis(intentServiceResult: IntentServiceResult) {
        val apiName = intentServiceResult.apiName
        val resultValue = intentServiceResult.resultValue
        loaderclose()
        // A "failed" result or an unknown name only closes the loader.
        when {
            apiName.equals("update_get_list_equipment_api") -> if (resultValue != "failed") {
                viewModel.EquipmentReasonApiParser(resultValue)
            }

            apiName.equals("update_equipment_api") -> if (resultValue != "failed") {
                // JSONObject and getString throw JSONException on malformed text or a missing key.
                val jsonObject = JSONObject(resultValue)
                val status = jsonObject.getString("status")
                val response = jsonObject.getString("response")
                if (status.equals("1")) {

                    Toast.makeText(applicationContext, response, Toast.LENGTH_SHORT).show()
                    // setResult is not called here, so the caller gets RESULT_CANCELED.
                    finish()


                } else {
                    snackFlashBar!!.snackBar(
                        getString(R.string.app_name),
                        response,
                        findViewById<ConstraintLayout>(R.id.header_layout),
                        "error"
                    )

                }
            }
            apiName.equals("list_equipment_api") -> if (resultValue != "failed") {
                viewModel.EquipmentRegisterReasonApiParser(resultValue)


            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initization.
        EventBus.getDefault().unregister(this)
    }
}
