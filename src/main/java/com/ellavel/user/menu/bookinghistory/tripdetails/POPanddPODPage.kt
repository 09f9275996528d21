/*
 * Shows either the proof-of-pickup or the proof-of-delivery screen for a trip, chosen by the
 * status extra. onCreate runs three steps in order: create the lists and wire the back button,
 * read the intent extras, then fill the views. Each proof string in the chosen list becomes one
 * ProofOfDelivery row in the list view. The matching signature image is loaded with Glide, or
 * hidden when there is none, and tapping it opens Imageviewacti with that same signature.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ellavel.user.R
import com.ellavel.user.booking.tracking.adapter.popdetaliexpandadapter
import com.ellavel.user.extras.Imageviewacti
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.ProofOfDelivery

import kotlinx.android.synthetic.main.activity_popandd_podpage.*

class POPanddPODPage : AppCompatActivity() {
    lateinit var listViewAdapter:popdetaliexpandadapter
    private var tripproofofpickupArr: ArrayList<String>? = null
    private var tripproofofdeliveryArr : ArrayList<String>? = null
    lateinit var tripfulldata: ArrayList<ProofOfDelivery>
    private var mStatus:String = ""
    private var mPickup_sign:String = ""
    private var mDrop_sign:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popandd_podpage)
        // This order is required. setvalue calls tripfulldata.clear(), which throws if initization
        // has not yet set the lateinit list. getintentvalue then replaces the empty proof lists
        // with the ones from the intent.
        initization()
        getintentvalue()
        setvalue()
    }

    private fun initization(){
        tripproofofpickupArr = ArrayList<String>()
        tripproofofdeliveryArr  = ArrayList<String>()
        tripfulldata  = ArrayList<ProofOfDelivery>()
        activity_pop_layout_back.setOnClickListener {
            finish()
        }
    }

    private fun getintentvalue(){
        // The status, pickup_sign and drop_sign extras are expected to be present, since these
        // fields are non-null Strings.
        mStatus= intent.getStringExtra("status")
        mPickup_sign= intent.getStringExtra("pickup_sign")
        mDrop_sign= intent.getStringExtra("drop_sign")
        val bundle=intent.extras
        // Both array extras are expected to be present. If a key is absent the field becomes null,
        // and setvalue dereferences whichever list it picks with !!.
        tripproofofpickupArr= bundle.getStringArrayList("pickup_arrayvalue")
        tripproofofdeliveryArr=bundle.getStringArrayList("drop_arrayvalue")
    }

    private fun setvalue(){
        // Clearing guarantees the rows built below are the only ones in the list.
        tripfulldata.clear()
        // The same ic_no_sign drawable shows while the signature loads and also if the load fails.
        val options = RequestOptions()
        options.placeholder(R.drawable.ic_no_sign)
        options.error(R.drawable.ic_no_sign)

        // Only "0" selects the pickup branch. Any other value, including "", shows delivery proofs
        // and the drop signature.
        if(mStatus.equals("0")){
            for(i in 0 until tripproofofpickupArr!!.size) {
                val proofOfDelivery = ProofOfDelivery()
                proofOfDelivery.value = tripproofofpickupArr!!.get(i)
                tripfulldata.add(proofOfDelivery)
            }

            // An empty signature hides both the image and its label instead of starting a load.
            if(mPickup_sign.length > 0){
                Glide.with(applicationContext).setDefaultRequestOptions(options).load(mPickup_sign).into(imageView)

            }else{
                imageView.visibility= View.GONE
                pop_sign_txt.visibility=View.GONE
            }

            pop_header_txt.setText(getString(R.string.proof_pickup))

        }else{
            for(i in 0 until tripproofofdeliveryArr!!.size) {
                val proofOfDelivery = ProofOfDelivery()
                proofOfDelivery.value = tripproofofdeliveryArr!!.get(i)
                tripfulldata.add(proofOfDelivery)
            }
            if(mDrop_sign.length > 0){
                Glide.with(applicationContext).setDefaultRequestOptions(options).load(mDrop_sign).into(imageView)

            }else{
                imageView.visibility= View.GONE
                pop_sign_txt.visibility=View.GONE
            }
            pop_header_txt.setText(getString(R.string.proof_delivery))
        }

        // The tap re-applies the status test, so the image passed under "imagenamee" is always the
        // signature shown above.
        imageView.setOnClickListener {
            val intent=Intent(this@POPanddPODPage, Imageviewacti::class.java)

            if(mStatus.equals("0")){
                intent.putExtra("imagenamee",mPickup_sign)
            }else{
                intent.putExtra("imagenamee",mDrop_sign)
            }
            startActivity(intent)
        }

        // The adapter receives the same tripfulldata instance that was just filled.
        listViewAdapter = popdetaliexpandadapter(this, tripfulldata)
        listdata.setAdapter(listViewAdapter)
        listdata.setExpanded(true)

    }
}
