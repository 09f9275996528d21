package com.ellavel.user.extras

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.ellavel.user.R

/**
 * Shows the image whose URL is in the extra "imagenamee" at full size; a tap closes it.
 */
class Imageviewacti : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imageviewacti)
        val imageView = findViewById<ImageView>(R.id.activity_imageviewacti_image)
        Glide.with(applicationContext).load(intent.getStringExtra("imagenamee")).into(imageView)
        imageView.setOnClickListener {
            finish()
        }
    }
}
