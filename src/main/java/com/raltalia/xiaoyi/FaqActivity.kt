/*
 * Shows the FAQ screen, where the back icon finishes the activity. Resume and pause are forwarded
 * to the IronSource SDK so that it knows when this activity is in the foreground.
 */
package com.raltalia.xiaoyi

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ironsource.mediationsdk.IronSource

class FaqActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        val back:ImageView = findViewById(R.id.back)
        back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this);
    }
}
