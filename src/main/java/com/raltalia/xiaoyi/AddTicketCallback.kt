package com.raltalia.xiaoyi

import android.os.Handler
import android.os.Message
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Reports the outcome to the handler: what 0 means status "success", 1 any other status, 2 network
 * failure or an unreadable reply. obj carries the raw body.
 */
class AddTicketCallback(private val mHandler: Handler) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val msg = Message()
        msg.what = 2
        mHandler.sendMessage(msg)
        e.printStackTrace()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The body is read before close. A body that is not JSON or has no status is reported as
        // a network failure.
        val responseBody = response.body?.string()
        val msg = Message()
        response.close()
        try {
            val obj = JSONObject(responseBody)
            if (obj.getString("status") == "success") {
                msg.what = 0
                msg.obj = responseBody
                mHandler.sendMessage(msg)
            }else{
                msg.what = 1
                msg.obj = responseBody
                mHandler.sendMessage(msg)
            }
        } catch (e: Exception) {
            msg.what = 2
            mHandler.sendMessage(msg)
        }
    }
}
