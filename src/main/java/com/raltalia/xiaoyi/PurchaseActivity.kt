/*
 * Shows the purchase screen, where both the back icon and the submit button just finish the
 * activity. Resume and pause are forwarded to IronSource so the SDK knows when this activity is in
 * the foreground.
 */
package com.raltalia.xiaoyi

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.ironsource.mediationsdk.IronSource

class PurchaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        val back:ImageView = findViewById(R.id.back)
        back.setOnClickListener {
            finish()
        }
        val submit:AppCompatButton = findViewById(R.id.submit)
        submit.setOnClickListener {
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
