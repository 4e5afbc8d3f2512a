/*
 * Screen where a user binds an email to their account. It checks the email, verification code and
 * two password fields locally, then passes the request to login().myLogin together with mHandler.
 * Results come back as Messages on mHandler, and each message's what code picks a toast and
 * possibly a move to the login or main screen. Requesting a code starts a background Delay thread
 * that posts a tick every second. The ticks and the send_code_switch counter together drive the
 * countdown label on the send button and block repeat requests until the count reaches zero.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.airbnb.lottie.LottieAnimationView
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast

import java.util.regex.Matcher
import java.util.regex.Pattern

class BindEmailActivity : AppCompatActivity() {

    /**
     * Seconds left before another code may be requested; 0 or less means the send button is free.
     * The send-code click sets it to 30, and only tick messages handled on the main thread lower
     * it.
     */
    var send_code_switch=0

    /**
     * Hides the soft keyboard for whichever view currently has focus; with nothing focused there
     * is no window token to pass, so it does nothing.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val view: View? = activity.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    /**
     * Returns true only when the whole string fits the pattern, because matches() is used rather
     * than find().
     */
    fun isEmail(strEmail: String?): Boolean {

        val strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"

        if (TextUtils.isEmpty(strPattern)) {
            return false
        } else {
            val p: Pattern = Pattern.compile(strPattern)
            val m: Matcher = p.matcher(strEmail)
            return m.matches()
        }
    }

    /**
     * Both the Delay thread and the myLogin calls are given this handler, and it runs its code on
     * the thread it was created on, the main thread for an Activity field, so views and
     * send_code_switch are changed only there.
     */
    val mHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            super.handleMessage(msg)
            val loading: LottieAnimationView =
                findViewById<LottieAnimationView>(R.id.loading)
            // Every reply hides the loading animation; countdown ticks (6) leave it to the reply.
            if (msg.what != 6) loading.visibility=View.GONE

            when (msg.what) {
                // The server text is translated and shown, then the login screen opens; finish is
                // not called, so this screen stays on the back stack.
                0 -> {

                    var info=msg.obj.toString()
                    info= message_en.translation(applicationContext, info)
                    toast(this@BindEmailActivity, info)
                    val intent = Intent(applicationContext, loginActivity::class.java)
                    startActivity(intent)
                }

                // Codes 1, 3 and 7 only show the translated server text and leave the user on this
                // screen.
                1 -> {
                    var info=msg.obj.toString()
                    info= message_en.translation(applicationContext, info)
                    toast(this@BindEmailActivity, info)
                }

                // Codes 2 and 5 ignore msg.obj and show the fixed network error string instead.
                2 -> {
                    var info=getString(R.string.Unable_to_connect_to_network)
                    toast(this@BindEmailActivity, info)
                }

                3->{
                    var info=msg.obj.toString()
                    info= message_en.translation(applicationContext, info)
                    toast(this@BindEmailActivity, info)
                }

                // This is the only branch that closes this screen: after the toast, MainActivity
                // opens and finish removes this activity.
                4->{
                    var info=msg.obj.toString()
                    info= message_en.translation(applicationContext, info)
                    toast(this@BindEmailActivity, info)

                    //去主页
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    startActivity(intent)
                    finish()

                }

                5->{
                    var info=getString(R.string.Unable_to_connect_to_network)
                    toast(this@BindEmailActivity, info)
                }

                // Countdown tick from Delay. Example: after a click sets 30, the first tick shows
                // 29 s, the thirtieth shows 0 s, and the thirty-first finds 0 and restores the
                // send label.
                6->{

                    val send_vc=findViewById<AppCompatButton>(R.id.send_vc)
                    if(send_code_switch<=0)
                        send_vc.text=getString(R.string.send)
                    else {
                        send_code_switch--
                        send_vc.text="${send_code_switch} s"
                    }
                }

                7->{
                    var info = msg.obj.toString()
                    info = message_en.translation(applicationContext, info)
                    toast(this@BindEmailActivity, info)
                }

            }
        }
    }


    /**
     * IronSource is told of each pause and resume so its SDK follows this activity's lifecycle.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this);
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this);
    }

    /**
     * Runs off the main thread and posts 31 ticks one second apart. That is one more than the 30
     * put in send_code_switch, so the final tick resets the button text.
     */
    private class Delay(private val activity: BindEmailActivity): Runnable {

        override fun run() {


            var i=0
            while (i<31){

                i++
                Thread.sleep(1000)

                // A fresh Message is built each time, because a Message handed to sendMessage
                // belongs to the queue and must not be reused.
                val message = Message()
                message.what = 6
                activity.mHandler.sendMessage(message)

            }


        }

    }


    /**
     * Every handler looks up its views and reads field text at click time, so validation always
     * sees the current input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_email)
        val back=findViewById<ImageView>(R.id.back)
        back.setOnClickListener{ finish() }


        //提交
        val submit=findViewById<AppCompatButton>(R.id.submit)
        // Checks run in order, and the first failure shows its message and stops: empty email, bad
        // email, empty code, empty password, password under 6 characters, empty confirmation, then
        // mismatch. E.g. a 5-character password stops at the length check even when both fields
        // match.
        submit.setOnClickListener {
            hideSoftKeyboard(this@BindEmailActivity)
            val email = findViewById<EditText>(R.id.email)
            val email_s = email.text.toString()
            val code = findViewById<EditText>(R.id.code)
            val code_s = code.text.toString()
            val pwd1 = findViewById<EditText>(R.id.pwd1)
            val pwd1_s = pwd1.text.toString()
            val pwd2 = findViewById<EditText>(R.id.pwd2)
            val pwd2_s = pwd2.text.toString()


            if (TextUtils.isEmpty(email_s)) {
                var info = getString(R.string.info5)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if(!isEmail(email_s)){
                var info = getString(R.string.info6)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(code_s)) {
                var info = getString(R.string.info7)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(pwd1_s)) {
                var info = getString(R.string.info8)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if(pwd1_s.length<6){
                var info = getString(R.string.info9)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(pwd2_s)) {
                var info = getString(R.string.info10)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            if(!pwd1_s.equals(pwd2_s)){
                var info = getString(R.string.info11)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }

            // The spinner stays visible until mHandler receives any reply other than a tick.
            val loading=findViewById<LottieAnimationView>(R.id.loading)
            loading.visibility=View.VISIBLE

            // The action name, email, password and code go to myLogin along with mHandler, which
            // receives the outcome.
            val login=login()
            login.myLogin("bindingEmail",email_s,pwd1_s,code_s,"",mHandler,this)

        }

        // 验证码  点击按钮
        val send_vc=findViewById<AppCompatButton>(R.id.send_vc)
        // Unlike submit, an invalid email only shows a toast. A request is sent only while no
        // countdown is running, so taps during the 30 seconds are silently ignored.
        send_vc.setOnClickListener {
            hideSoftKeyboard(this@BindEmailActivity)
            val email = findViewById<EditText>(R.id.email)
            val email_s = email.text.toString()

            if (TextUtils.isEmpty(email_s)) {
                var info = getString(R.string.info5)
                toast(this@BindEmailActivity, info)
                return@setOnClickListener
            }
            if(!isEmail(email_s)){
                var info = getString(R.string.info6)
                toast(this@BindEmailActivity, info)
            }else {
                if (send_code_switch <= 0) {
                    // This is set before Delay starts, so the first tick, one second later,
                    // already sees 30 and shows 29 s.
                    send_code_switch = 30
                    Thread(Delay(this)).start()

                    val login=login()
                    //发送验证码
                    login.myLogin("sendVerifyCode",email_s,"","","",mHandler,this)

                    val loading=findViewById<LottieAnimationView>(R.id.loading)
                    loading.visibility=View.VISIBLE
                }
            }

        }

        // 显示输入密码
        val eye_show=findViewById<ImageView>(R.id.eye_show)
        // Shows both password fields as plain text and swaps which eye icon is visible; eye_hide
        // reverses this, so only one icon is visible at a time.
        eye_show.setOnClickListener {
            val pwd1= findViewById<EditText>(R.id.pwd1)
            pwd1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            val pwd2= findViewById<EditText>(R.id.pwd2)
            pwd2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            val eye_show= findViewById<ImageView>(R.id.eye_show)
            eye_show.visibility=View.GONE
            val eye_hide= findViewById<ImageView>(R.id.eye_hide)
            eye_hide.visibility=View.VISIBLE
        }

        // 隐藏输入密码
        val eye_hide=findViewById<ImageView>(R.id.eye_hide)
        // Masks both fields again and brings back the show icon.
        eye_hide.setOnClickListener {
            val pwd1= findViewById<EditText>(R.id.pwd1)
            pwd1.transformationMethod =
                PasswordTransformationMethod.getInstance()
            val pwd2= findViewById<EditText>(R.id.pwd2)
            pwd2.transformationMethod =
                PasswordTransformationMethod.getInstance()
            val eye_hide= findViewById<ImageView>(R.id.eye_hide)
            eye_hide.visibility=View.GONE
            val eye_show= findViewById<ImageView>(R.id.eye_show)
            eye_show.visibility=View.VISIBLE
        }

        //去登录
        val toLogin=findViewById<TextView>(R.id.toLogin)
        // Both links finish this screen after opening the next one, so pressing back does not
        // return here.
        toLogin.setOnClickListener {
            startActivity(Intent(applicationContext,loginActivity::class.java))
            finish()
        }

        //忘记密码
        val forgetPwd=findViewById<TextView>(R.id.forgetPwd)
        forgetPwd.setOnClickListener {
            startActivity(Intent(applicationContext,resetPasswordActivity::class.java))
            finish()
        }

        // Hides widthdraw_tips while the keyboard is up and shows it again once the keyboard
        // closes.
        val listener: SoftKeyBoardListener.OnSoftKeyBoardChangeListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardHide() {
                findViewById<TextView>(R.id.widthdraw_tips).visibility = View.VISIBLE
            }

            override fun keyBoardShow() {
                findViewById<TextView>(R.id.widthdraw_tips).visibility = View.GONE
            }

        }

        SoftKeyBoardListener(this).onSoftKeyBoardChangeListener = listener



    }

}
