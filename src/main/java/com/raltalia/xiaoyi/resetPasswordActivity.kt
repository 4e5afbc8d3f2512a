/*
 * Screen for resetting a password by email. It prefills the saved username when that looks like an
 * email, wires the buttons and the password visibility toggle, and reacts to results posted to
 * mHandler. Network callbacks such as resetPasswordActivityMyLogin post reply codes from a
 * background thread. resetPasswordActivityDelay posts code 6 once a second to drive the resend
 * countdown kept in send_code_switch. Code 0 opens the login screen, and the other reply codes
 * only show a toast.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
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

import java.util.regex.Pattern

class resetPasswordActivity : AppCompatActivity() {
    /**
     * Seconds left on the resend countdown. Each code 6 message lowers it by one until it reaches
     * 0, after which the button shows the send label again.
     */
    var send_code_switch = 0


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so views are touched there even when messages come from worker threads.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every reply hides the loading animation whatever the outcome; countdown ticks (6)
            // leave it to the reply.
            if (msg.what != 6) findViewById<LottieAnimationView>(R.id.loadding_anim).visibility = View.GONE

            when (msg.what) {
                0 -> {
                    // Server text passes through message_en.translation before display. Success
                    // then opens loginActivity without calling finish, so this screen stays on the
                    // back stack.
                    val contents = msg.obj.toString()
                    toast(this@resetPasswordActivity, message_en.translation(applicationContext, contents))
                    val intent = Intent(applicationContext, loginActivity::class.java)
                    startActivity(intent)
                }
                1 -> {
                    val contents = msg.obj.toString()
                    toast(this@resetPasswordActivity, message_en.translation(applicationContext, contents))
                }
                2 -> toast(this@resetPasswordActivity, getString(R.string.Unable_to_connect_to_network))
                3 -> {
                    val contents = msg.obj.toString()
                    toast(this@resetPasswordActivity, message_en.translation(applicationContext, contents))
                }
                // Example countdown tick: with 3 left, the button shows "2 s". At 0 it shows the
                // send label, and any further ticks keep it there.
                6 -> if (send_code_switch <= 0) {
                    findViewById<AppCompatButton>(R.id.send_code_button).text = getString(R.string.send)
                } else {
                    send_code_switch--
                    findViewById<AppCompatButton>(R.id.send_code_button).text = "$send_code_switch s"
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        findViewById<ImageView>(R.id.topbar_return_button).setOnClickListener {
            finish()
        }
        //获取用户名
        val sp = AppConfig.app!!.getSharedPreferences("app", MODE_PRIVATE)
        val username = sp.getString("username", "") as String

        if (!TextUtils.isEmpty(username)) {
            if (isEmail(username))
                findViewById<EditText>(R.id.change_password_input_email).setText(username)
        }

        // main_button submits the reset; send_code_button checks the email, starts the countdown
        // and requests the code.
        findViewById<AppCompatButton>(R.id.main_button)
                .setOnClickListener(FaqClickListener(1, this))

        findViewById<AppCompatButton>(R.id.send_code_button)
                .setOnClickListener(MainActivityExternalSyntheticLambda14(this, 1))
        findViewById<ImageView>(R.id.pwd_hide_btnclose).setOnClickListener(MainActivityExternalSyntheticLambda11(this, 1))
        findViewById<ImageView>(R.id.pwd_hide_btn).setOnClickListener(MainActivityExternalSyntheticLambda12(this, 1))
        findViewById<TextView>(R.id.policy1).setOnClickListener(MainActivityExternalSyntheticLambda10(this, 1))
        findViewById<TextView>(R.id.policy2).setOnClickListener(MainActivityExternalSyntheticLambda13(this, 1))

        // Toggles the new-password field between hidden and visible, and does nothing while the
        // field is empty. The cursor is put back at the end of the text after the switch.
        findViewById<ImageView>(R.id.turn_up_down_password_button).setOnClickListener {
            val face_up_down: ImageView = findViewById(R.id.turn_up_down_password_button);
            val the_password: EditText = findViewById(R.id.change_password_input_new_password)  //显示的密码
            val password = the_password.text.toString()
            if (password.isEmpty()) {
                return@setOnClickListener
            }
            // Only the exact combination of TYPE_CLASS_TEXT and TYPE_TEXT_VARIATION_PASSWORD
            // counts as hidden. Any other inputType is treated as visible and switched to hidden.
            if (the_password.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                the_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                face_up_down.setImageResource(R.drawable.face) //切换显示图标
            } else {
                the_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                face_up_down.setImageResource(R.drawable.down) //显示图标改变
            }
            the_password.setSelection(password.length)
        }

        // The close icon and the shutdown text hide the same five confirm views, so the two lists
        // must be kept in step.
        findViewById<ImageView>(R.id.zoom_in_password_shutdown_button).setOnClickListener {
            findViewById<TextView>(R.id.turn_off_confirm_in).visibility = View.GONE
            findViewById<TextView>(R.id.turn_off_confirm_shutdown).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number1).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number2).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number3).visibility = View.GONE
        }

        findViewById<TextView>(R.id.turn_off_confirm_shutdown).setOnClickListener {
            findViewById<TextView>(R.id.turn_off_confirm_in).visibility = View.GONE
            findViewById<TextView>(R.id.turn_off_confirm_shutdown).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number1).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number2).visibility = View.GONE
            findViewById<TextView>(R.id.confirm_num_number3).visibility = View.GONE
        }

        // Tapping this text only closes the soft keyboard and leaves the confirm views as they
        // are.
        findViewById<TextView>(R.id.turn_off_confirm_in).setOnClickListener {
            hideSoftKeyboard(this)
        }

        //监听键盘的弹出和收起
        val helper = SoftKeyBoardListener(this)
        helper.onSoftKeyBoardChangeListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow() {
                findViewById<TextView>(R.id.topbar_text).visibility = View.GONE
            }

            override fun keyBoardHide() {
                findViewById<TextView>(R.id.topbar_text).visibility = View.VISIBLE
            }
        }
    }

    /**
     * IronSource is told of each pause and resume so it can follow the activity lifecycle.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }

    //邮箱验证
    fun isEmail(strEmail: String): Boolean {
        return if (TextUtils.isEmpty(strEmail))
            false
        else
            Pattern
                    .compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]\$")
                    .matcher(strEmail)
                    .matches()
    }
}
