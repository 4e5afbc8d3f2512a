/*
 * Collects a feedback ticket. The submit handler requires non-empty text and at least one of six
 * ticked problem checkboxes. It then shows the loading animation, builds a title from the ticked
 * boxes and a content string with device details, and posts both with the stored username to the
 * addTicket endpoint without blocking. The reply reaches mHandler through AddTicketCallback, which
 * hides the animation and shows a toast chosen by the message's what code. Pause and resume of the
 * activity are forwarded to IronSource.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.airbnb.lottie.LottieAnimationView
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import java.net.Proxy
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class QuestionActivity : AppCompatActivity() {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage can touch views even though an enqueued OkHttp call finishes on a worker
     * thread.
     */
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Hidden first for every outcome, so the animation shown at submit never stays up
            // after a reply.
            findViewById<LottieAnimationView>(R.id.loading).visibility = View.GONE
            // Codes 0 and 1 both show hint3; any other code shows the network error text.
            when (msg.what) {
                0 -> {
                    toast(this@QuestionActivity, getString(R.string.hint3))
                }
                1 -> {
                    toast(this@QuestionActivity, getString(R.string.hint3))
                }
                else -> {
                    toast(this@QuestionActivity, getString(R.string.Unable_to_connect_to_network))
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // Checks run in order: empty text shows hint1 and stops before the checkbox test, no
        // ticked box shows hint2, and only otherwise does a request go out.
        findViewById<AppCompatButton>(R.id.submit_button).setOnClickListener { v ->
            if (findViewById<EditText>(R.id.question_text).text.toString() == "") {
                toast(this@QuestionActivity, getString(R.string.hint1))
            } else if (!findViewById<CheckBox>(R.id.radio_slow).isChecked && !findViewById<CheckBox>(R.id.radio_unable).isChecked &&
                    !findViewById<CheckBox>(R.id.radio_no_content).isChecked && !findViewById<CheckBox>(R.id.radio_lack).isChecked &&
                    !findViewById<CheckBox>(R.id.radio_ads).isChecked && !findViewById<CheckBox>(R.id.radio_others).isChecked) {
                toast(this@QuestionActivity, getString(R.string.hint2))
            } else {
                findViewById<LottieAnimationView>(R.id.loading).visibility = View.VISIBLE
                // AppConfig.app must already be set, since the "!!" throws if it is null; a
                // missing username key sends "" as the username.
                val usernameSession: SharedPreferences = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                val username: String = usernameSession.getString("username", "")!!
                val content: String = findViewById<EditText>(R.id.question_text).text.toString() + "\n"
                // Example: with slow and ads ticked the title is "问题：" + slow's label + "/" + ads'
                // label; if slow is not ticked, the first ticked label follows a leading "/".
                var title: String = "问题："
                if (findViewById<CheckBox>(R.id.radio_slow).isChecked) {
                    title += findViewById<CheckBox>(R.id.radio_slow).text
                }
                if (findViewById<CheckBox>(R.id.radio_unable).isChecked) {
                    title += "/" + findViewById<CheckBox>(R.id.radio_unable).text
                }
                if (findViewById<CheckBox>(R.id.radio_no_content).isChecked) {
                    title += "/" + findViewById<CheckBox>(R.id.radio_no_content).text
                }
                if (findViewById<CheckBox>(R.id.radio_lack).isChecked) {
                    title += "/" + findViewById<CheckBox>(R.id.radio_lack).text
                }
                if (findViewById<CheckBox>(R.id.radio_ads).isChecked) {
                    title += "/" + findViewById<CheckBox>(R.id.radio_ads).text
                }
                if (findViewById<CheckBox>(R.id.radio_others).isChecked) {
                    title += "/" + findViewById<CheckBox>(R.id.radio_others).text
                }
                // A new client is built for each submit, connects directly without any system
                // proxy, and carries the header interceptor made for the addTicket path.
                val client = OkHttpClient().newBuilder()
                        .proxy(Proxy.NO_PROXY)
                        .addInterceptor(login().getHeaderIntercepter("api/v2.0/addTicket", this))
                        .build()
                // The content field is the typed text, a newline, then "/" + version code + "/" +
                // device model + "/Android" + release; MainActivity.instance must be non-null
                // here.
                val requestBody: RequestBody = FormBody.Builder()
                        .add("username", username)
                        .add("content", content + "/" + APKVersionCodeUtils.getVersionCode(MainActivity.instance!!.applicationContext) + "/" + Build.MODEL + "/Android" + Build.VERSION.RELEASE)
                        .add("title", title)
                        .build()
                val request: Request = Request.Builder()
                        .url(Userinfo.api_url + "/api/v2.0/addTicket")
                        .method("POST", requestBody)
                        .build()
                // enqueue returns at once, so the loading animation stays visible until mHandler
                // handles the reply.
                client.newCall(request).enqueue(AddTicketCallback(mHandler))
            }
        }

        findViewById<ImageView>(R.id.back_question).setOnClickListener { v ->
            finish()
        }
    }

    /**
     * IronSource is paused and resumed in step with this activity's own lifecycle.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
