package com.ellavel.user.xmpp

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ellavel.user.R
import com.squareup.picasso.Picasso

/**
 * Shows an advert pushed to the user: title "AdsTitle", message "AdsMessage" and, when sent, the
 * banner image at the URL "AdsBanner".
 */
class AdsPage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_page)

        findViewById<TextView>(R.id.activity_ads_page_text_view_title).text = intent.getStringExtra("AdsTitle")
        findViewById<TextView>(R.id.activity_ads_page_text_view_message).text = intent.getStringExtra("AdsMessage")

        val banner = findViewById<ImageView>(R.id.activity_ads_page_image_view_banner)
        val bannerUrl = intent.getStringExtra("AdsBanner")
        // Without a banner the image is hidden, so the text takes its place.
        if (bannerUrl.isNullOrEmpty()) {
            banner.visibility = View.GONE
        } else {
            Picasso.with(this).load(bannerUrl).into(banner)
        }
    }
}
