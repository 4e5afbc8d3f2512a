/*
 * Handles clicks for two screens, picked by the id given at construction. An id of 0 closes the
 * FaqActivity host. Any other id treats the host as resetPasswordActivity and processes its
 * reset-password form. That path reads four text fields and stops with a toast at the first empty
 * or mismatched value. Otherwise it posts the fields as a form to the resetPassword endpoint. The
 * request goes through an OkHttp client that uses no proxy and gets its interceptor from
 * login().getHeaderIntercepter. The reply is handled later by resetPasswordActivityMyLogin, while
 * the loading animation appears at once.
 */
package com.raltalia.xiaoyi

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.raltalia.xiaoyi.extension.toast
import java.net.Proxy
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The id must match the host's type: 0 needs a FaqActivity and any other value needs a
 * resetPasswordActivity, otherwise the cast in onClick throws ClassCastException.
 */
class FaqClickListener(private val id: Int, private val host: AppCompatActivity):View.OnClickListener {

    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                val activity = host as FaqActivity
                activity.finish()

            }
            else -> {
                val activity = host as resetPasswordActivity
                val username:EditText = activity.findViewById(R.id.change_password_input_email)
                val verify:EditText = activity.findViewById(R.id.verify)
                val passwords:EditText = activity.findViewById(R.id.change_password_input_new_password)
                val confirmPassword:EditText = activity.findViewById(R.id.confirmPassword)
                val usernames = username.text.toString()
                val code = verify.text.toString()
                val password = passwords.text.toString()
                val repassword = confirmPassword.text.toString()
                // The checks run in order, and only the first failing one shows its toast; for
                // example, an empty code together with an empty password shows only info2. Both
                // password fields use info3 when empty.
                when {
                    TextUtils.isEmpty(usernames) -> {
                        val noti1:String = activity.getString(R.string.info1)
                        toast(activity,noti1)
                    }
                    TextUtils.isEmpty(code) -> {
                        val noti1:String = activity.getString(R.string.info2)
                        toast(activity,noti1)
                    }
                    TextUtils.isEmpty(password) -> {
                        val noti1:String = activity.getString(R.string.info3)
                        toast(activity,noti1)
                    }
                    TextUtils.isEmpty(repassword) -> {
                        val noti1:String = activity.getString(R.string.info3)
                        toast(activity,noti1)
                    }
                    password != repassword -> {
                        val noti1:String = activity.getString(R.string.info4)
                        toast(activity,noti1)
                    }
                    else -> {
                        activity.hideSoftKeyboard(activity)
                        // A client is built on every submit. newBuilder shares the base client's
                        // connection pool and dispatcher, and Proxy.NO_PROXY sends the request
                        // directly even when a system proxy is configured.
                        val clients = OkHttpClient()
                        val  builders = clients.newBuilder()
                        builders.proxy(Proxy.NO_PROXY)
                        builders.addInterceptor(login().getHeaderIntercepter("api/v2.0/resetPassword",activity))
                        val client = builders.build()
                        val form = FormBody.Builder().apply {
                            add("username",usernames)
                            add("code",code)
                            add("password",password)
                            add("repassword",repassword)
                        }
                        val requestBody:FormBody = form.build()
                        val request = Request.Builder().apply {
                            url(Userinfo.api_url+"/api/v2.0/resetPassword")
                            method("POST",requestBody)
                        }
                        val calls = client.newCall(request.build())
                        // enqueue returns at once and resetPasswordActivityMyLogin receives the result later
                        // on an OkHttp thread. The animation below is shown immediately, before
                        // any reply.
                        calls.enqueue(resetPasswordActivityMyLogin(activity))
                        val lot:LottieAnimationView = activity.findViewById(R.id.loadding_anim)
                        lot.visibility=View.VISIBLE
                    }
                }
            }
        }
    }
    
}
