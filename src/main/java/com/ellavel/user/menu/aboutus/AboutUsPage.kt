/*
 * Shows the about-us screen with a back control and a terms-of-service link. onCreate binds the
 * layout, looks up both views and registers the activity itself as their click listener. onClick
 * then dispatches on the clicked view's id: back finishes the activity, and the terms link reads a
 * stored address from SessionManager and hands it to an ACTION_VIEW intent.
 */
package com.ellavel.user.menu.aboutus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ellavel.user.R
import com.ellavel.user.session.SessionManager

//This page is used to show about us info
class AboutUsPage : AppCompatActivity(), View.OnClickListener {

    private var mContext: Activity? = null
    private lateinit var mBackLay: RelativeLayout
    private lateinit var mTermsOfServiceTv: TextView
    private var mSessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*Binding layout*/
        setContentView(R.layout.activity_about_us_page)
        mContext = this
        mBackLay = findViewById(R.id.activity_about_us_page_layout_back)
        mTermsOfServiceTv = findViewById(R.id.activity_about_us_page_text_view_terms_of_service)
        // Built from mContext, which is assigned just above; swapping these two lines would make
        // the non-null assertion throw.
        mSessionManager = SessionManager(mContext!!)

        mBackLay.setOnClickListener(this)
        mTermsOfServiceTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_about_us_page_layout_back -> {
                finish()
            }
            R.id.activity_about_us_page_text_view_terms_of_service -> {
                //Open terms of service web page
                val termsAndConditionStr = mSessionManager?.termsCondition
                // The address is whatever string the session manager holds, so the page opens the
                // link that was stored there.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(termsAndConditionStr))
                startActivity(browserIntent)
            }
        }
    }
}
