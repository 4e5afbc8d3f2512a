/*
 * Shows a contact screen with a back button, an email link that opens a chooser for apps able to
 * send to a fixed mailto address with an empty subject and body, and a link that opens a web page.
 * Pause and resume are forwarded to IronSource.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ironsource.mediationsdk.IronSource

class EmailActivity  : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.email).setOnClickListener{
            val  mailto = "mailto:support@app-service.example"

            val   uri  = Uri.parse(mailto)

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            val intent = Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent,"Email"))

        }
       findViewById<TextView>(R.id.page).setOnClickListener{
            val intent = Intent()
            // This action string is the same as Intent.ACTION_VIEW, so the system picks an app
            // able to show the page.
            intent.action = "android.intent.action.VIEW"
            val web = Uri.parse("https://app-service.example")
            intent.data = web
            startActivity(intent)
        }


    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
