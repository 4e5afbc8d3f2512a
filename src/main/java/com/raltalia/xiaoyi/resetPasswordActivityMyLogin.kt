/*
 * Receives the OkHttp reply to the reset request and turns it into a Message on the activity's
 * mHandler, so the screen updates on its own thread.
 */
package com.raltalia.xiaoyi

import android.os.Message

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class resetPasswordActivityMyLogin(private val activity: resetPasswordActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        val msg = Message()
        // A transport failure, such as no connection or a timeout, posts code 2, which shows the
        // network error toast.
        msg.what = 2
        activity.mHandler.sendMessage(msg)
        e.printStackTrace()
    }

    /**
     * Maps the JSON "status" to handler codes: "success" 0, "fail" 1, anything else 2, which shows
     * the network error. An unreadable reply also gives 2.
     */
    override fun onResponse(call: Call, response: Response) {
        // The body is read fully into a string before close, so parsing works on that copy after
        // the response is released.
        val responseBody:String? = response.body?.string()
        val msg = Message()
        response.close()
        try {
            val json = JSONObject(responseBody)
            when(json.getString("status")){
                // 成功
                "success"-> {
                    msg.what = 0
                    // A reply without a "message" key throws here before sending, and the catch
                    // then posts code 2 instead.
                    msg.obj = json.getString("message")
                    activity.mHandler.sendMessage(msg)
                }
                // 失败
                "fail" -> {
                    msg.what = 1
                    msg.obj = json.getString("message")
                    activity.mHandler.sendMessage(msg)
                }
                // 其他情况
                else -> {
                    msg.what = 2
                    activity.mHandler.sendMessage(msg)
                }
            }
        } catch (e: Exception) {
            msg.what = 2
            activity.mHandler.sendMessage(msg)
        }
    }

}
