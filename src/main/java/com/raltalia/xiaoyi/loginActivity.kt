/*
 * Signs the user in with an email and password. onCreate prefills the email saved under "username"
 * in the "app" preferences if it passes regular. The login button validates the fields, hides the
 * keyboard, hands the credentials and mHandler to login().myLogin and shows the new_id3 animation.
 * The outcome arrives as a Message on mHandler, which hides the animation and, by msg.what, toasts
 * or opens MainActivity. The other listeners toggle password visibility, show the policy texts and
 * hide the new_id24 footer while the soft keyboard is open.
 */
package com.raltalia.xiaoyi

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
import com.airbnb.lottie.LottieAnimationView
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import org.json.JSONObject
import java.util.regex.Pattern

class loginActivity : AppCompatActivity() {
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to that thread's looper and handleMessage may touch views.
     */
    private val mHandler: Handler = object:Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Hidden before the switch so the animation stops for every outcome, including a what
            // value that no branch handles.
            findViewById<LottieAnimationView>(R.id.new_id3).visibility=View.GONE
            when(msg.what){
                0->{ //登录成功的操作
                    // msg.obj must be JSON text with a "message" string; otherwise JSONObject or
                    // getString throws a JSONException inside this callback.
                    val json= JSONObject(msg.obj.toString())
                    var message=json.getString("message")
                    message=message_en.translation(applicationContext,message)
                    toast(this@loginActivity,message)
                    MainActivity.instance?.button_1_status()
                    // This activity is not finished after a successful login, so it stays on the
                    // back stack under MainActivity.
                    val intent= Intent(applicationContext,MainActivity::class.java)
                    this@loginActivity.startActivity(intent)
                }
                1->{ //仅提示服务器返回的信息
                    val json=JSONObject(msg.obj.toString())
                    var message=json.getString("message")
                    message=message_en.translation(applicationContext,message)
                    toast(this@loginActivity,message)
                }
                2->{ //网络连接失败操作
                    toast(this@loginActivity,this@loginActivity.getString(R.string.Unable_to_connect_to_network))
                }
            }
        }
    }
    // 校验邮箱格式，正则表达式
    private fun regular(Mphone:String):Boolean{
        //1.指定一个正则表达式字符串
        val regular="^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]\$"
        if(TextUtils.isEmpty(regular)){
            return false
        }
        //2.把规则编译成模式对象
        val pattern = Pattern.compile(regular)
        //3.通过模式对象，得到匹配器对象
        val matcher = pattern.matcher(Mphone)
        //整体匹配
        return matcher.matches()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        //填写之前用户登录的邮箱
        val sp=AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        val email_get_before= sp.getString("username","") as String
        if(!TextUtils.isEmpty(email_get_before)){
            if(regular(email_get_before)){
                findViewById<EditText>(R.id.username).setText(email_get_before)
            }
        }
        /***
         * 登录按钮
         */
        findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.new_id41).setOnClickListener{

            // Only emptiness is checked before sending; the username is not run through regular
            // here, so any non-empty text is submitted.
            val username=findViewById<EditText>(R.id.username).text.toString()
            val password=findViewById<EditText>(R.id.password1).text.toString()
            if(TextUtils.isEmpty(username)){
                toast(this,getString(R.string.info1))
            }else{
                if(TextUtils.isEmpty(password)){
                    toast(this,getString(R.string.info3))
                }else{
                    /**
                     * 隐藏手机键盘
                     */
                    val view=currentFocus
                    // currentFocus is null when no view holds focus, and then there is no window
                    // token to hide the keyboard from.
                    if(view!=null){
                        val inputMethodManager=getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    // The result comes back only through mHandler, whose handleMessage hides the
                    // animation that the next line shows.
                    login().myLogin("login",username,password,"","",mHandler,this)
                    findViewById<LottieAnimationView>(R.id.new_id3).visibility=View.VISIBLE
                }
            }
        }
        findViewById<ImageView>(R.id.back_login).setOnClickListener{
            finish()
        }
        /**
         * 设置 set_visible
         */
        findViewById<ImageView>(R.id.set_visible).setOnClickListener{
            // set_visible and set_invisible swap visibility on each tap, so the icon shown tracks
            // whether the password is displayed as plain text.
            findViewById<EditText>(R.id.password1).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            findViewById<ImageView>(R.id.set_visible).visibility= View.GONE
            findViewById<ImageView>(R.id.set_invisible).visibility= View.VISIBLE
        }
        findViewById<ImageView>(R.id.set_invisible).setOnClickListener{
            findViewById<EditText>(R.id.password1).setTransformationMethod(PasswordTransformationMethod.getInstance())
            findViewById<ImageView>(R.id.set_invisible).visibility= View.GONE
            findViewById<ImageView>(R.id.set_visible).visibility= View.VISIBLE
        }
        findViewById<TextView>(R.id.policy1).setOnClickListener{
            toast(this,this@loginActivity.getString(R.string.tips4))
        }
        findViewById<TextView>(R.id.policy2).setOnClickListener(loginActivityLambda0(this))

        /**
         * 软键盘弹出时隐藏、收起时显示底部文字
         */
        SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow() {
                findViewById<TextView>(R.id.new_id24).visibility= View.GONE
            }
            override fun keyBoardHide() {
                findViewById<TextView>(R.id.new_id24).visibility= View.VISIBLE
            }
        })

    }

    override fun onPause() {
        super.onPause()
        // Forwards pause and resume to the IronSource SDK so it tracks when this activity is in
        // the foreground.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
