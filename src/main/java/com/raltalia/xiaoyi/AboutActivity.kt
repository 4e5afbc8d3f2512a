/*
 * Shows the about screen: the numeric version, a back button, links to a feedback screen and a
 * privacy page, a rating dialog that leads to the store listing, and an update-check row. The
 * update row shows a progress animation and starts a login request that is handed mHandler. The
 * handler hides the animation and then acts on the message code. For some codes it compares
 * versions held in Userinfo and offers an update. For another it shows a server message and adds
 * any returned points to a stored score. IronSource is told whenever the activity pauses and
 * resumes.
 */
package com.raltalia.xiaoyi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import com.necer.ndialog.ConfirmDialog

class AboutActivity : AppCompatActivity() {
    var dialog: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Shows the integer from getVerName, so 0 appears when the package lookup fails.
        findViewById<TextView>(R.id.tv_version).text =
            APKVersionCodeUtils.getVerName(getApplication()).toString()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.check_update).setOnClickListener {
            this.startActivity(
                Intent(
                    applicationContext,
                    EmailActivity::class.java
                )
            )
        }
        findViewById<TextView>(R.id.textitem3).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data =  Uri.parse("https://app-site.example/privacy.html")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // Each tap builds and shows a new dialog and replaces the reference held in dialog.
            if(!isFinishing) {
                val dialogView = LayoutInflater.from(this).inflate(R.layout.rate, null)
                val builder = AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(dialogView)
                dialog = builder.create()
                // A transparent window background lets the rate layout's own shape show instead of
                // the default dialog frame.
                dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog?.setCanceledOnTouchOutside(true)
                dialog?.show()
            }
            // The listeners are looked up after show(), once the dialog's content view has been
            // installed.
            dialog?.findViewById<LottieAnimationView>(R.id.no)?.setOnClickListener {
                dialog?.dismiss()
            }
            // The confirm button closes the dialog before opening the store page.
            dialog!!.findViewById<TextView>(R.id.btn_check)!!.setOnClickListener {
                dialog?.dismiss()
                this.launchAppDetail(application)
            }
        }
        val llcheck = findViewById<LinearLayout>(R.id.llcheck)
        llcheck.setOnClickListener {
            findViewById<LottieAnimationView>(R.id.progressNav).visibility = View.VISIBLE
            // The stored credentials are sent with the "login" action, and mHandler receives the
            // outcome.
            val username = AppConfig.GetString("username")
            val password = AppConfig.GetString("password")
            //请求查询用户信息
            login().myLogin("login", username, password, "", "", mHandler, this)


        }
    }

    fun launchAppDetail(context: Context) {
        try {
                if (TextUtils.isEmpty("com.raltalia.xiaoyi")) {
                    return
                }
                val uri =
                    Uri.parse("market://details?id=" + "com.raltalia.xiaoyi")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

        } catch (e: Exception) {
           toast(this,getString(R.string.fail))
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with IronSource.onResume below so the SDK follows the activity's lifecycle.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage can update views; HandlerLeak is suppressed because the anonymous object holds
     * the activity.
     */
    var mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) { // 在这里进行UI操作，将收到的消息显示在ui控件上，如TextView。
            super.handleMessage(msg)
            //进度条关闭
            findViewById<LottieAnimationView>(R.id.progressNav).visibility = View.GONE
            when (msg.what) {
                // Codes 0 and 6 run the same update check; nothing happens when the user's version
                // is 0 or below. For example, maxVersionCode 12 with version 10 shows the update
                // dialog, while 10 with 10 shows the tips2 toast.
                0, 6 -> {
                    val version = Userinfo.maxVersionCode
                    val version_YOU = Userinfo.version
                    if (version_YOU > 0) {
                        if (version > version_YOU) {
                            // Outside "zh" locales a fixed localized prompt is shown; in "zh"
                            // locales the text held in Userinfo.updatetext is used.
                            val messages = if (APKVersionCodeUtils.getCountryZipCode() != "zh") {
                                this@AboutActivity.getString(R.string.Whether_to_update_now)
                            } else {
                                Userinfo.updatetext
                            }
                            if(!isFinishing) {
                                // The button roles are swapped: the positive button is labelled
                                // cancel and has an empty listener, while the negative one is
                                // labelled confirm and opens the store page.
                                ConfirmDialog(this@AboutActivity)
                                    .setTitle(this@AboutActivity.getString(R.string.Have_the_latest_version))
                                    .setMessage(messages)
                                    .setNegativeButtonColor(Color.parseColor("#ff0000"))
                                    .setPositiveButtonColor(Color.parseColor("#000000"))
                                    .setPositiveButtonText(this@AboutActivity.getString(R.string.cancel))
                                    .setPositiveOnClickListener() { dialog, which ->

                                    }
                                    .setNegativeButtonText(this@AboutActivity.getString(R.string.confirm))
                                    .setNegativeOnClickListener() { _, _ ->
                                        launchAppDetail(this@AboutActivity.getApplication())
                                    }
                                    .setWindowAnimations(R.style.BottomDialog_Animation)
                                    .create().show()
                            }
                        } else {
                            toast(this@AboutActivity, this@AboutActivity.getString(R.string.tips2))
                        }
                    }
                }
                // 验证登陆
                5 -> {
                    // Code 5 carries a Bundle with optional "data" and "message" strings.
                    val data =  msg.data
                    // The data string is parsed as a point amount; when it is absent, score is
                    // null and the score update below is skipped.
                    val score=       data.getString("data")?.toInt()
                    // Appending "" turns a missing message into the string "null", hence both
                    // checks below.
                    val code =  msg.data.getString("message")+""
                    if (code != "" && code != "null") {
                        // 有返回code
                        val language: String = message_en.translation(applicationContext,code)
                        toast(this@AboutActivity, language)
                    }
                    //加积分的时候
                        if(score!=null) {
                            var oldScore = 0
                            try {
                                val sharedPreferences: SharedPreferences =
                                    AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                                // Read errors are ignored and leave oldScore at 0.
                                oldScore = sharedPreferences.getInt("score", 0)
                            } catch (e: Exception) {
                            }
                            // A negative stored score counts as 0 before adding: stored -5 plus 10
                            // saves 10, and stored 20 plus 10 saves 30.
                            val newScore = (if (oldScore < 0) 0 else oldScore) + score
                            val prefs: SharedPreferences = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                            val editor = prefs.edit()
                            editor.putInt("score", newScore)
                            // apply writes in the background, and the success toast does not wait
                            // for it.
                            editor.apply()
                            toast(this@AboutActivity,getString(R.string.toast_success))
                        }
                }
                else -> {
                }
            }
        }
    }
}
