package com.raltalia.xiaoyi

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.raltalia.xiaoyi.dto.ServerConfig
import com.raltalia.xiaoyi.util.MmkvManager
import java.io.IOException
import java.net.Proxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Account requests to Userinfo.api_url + "/api/v2.0/" + action. Each reply goes to the handler with
 * the codes its screen reads: success / server refusal / network failure.
 */
class login {

    fun myLogin(action: String, username: String, password: String, code: String, extra: String, handler: Handler, context: Context) {
        val form = FormBody.Builder().add("username", username)
        when (action) {
            // pay carries the sku in password and the purchase token in code; they are kept for
            // DonateActivity's retry.
            "pay" -> {
                AppConfig.SetString("suk", password)
                AppConfig.SetString("purchaseToken", code)
                form.add("sku", password).add("purchaseToken", code)
            }
            // The account being bound is the one saved on this device.
            "bindingEmail" -> form.add("password", password).add("code", code).add("account", AppConfig.GetString("username"))
            else -> form.add("password", password).add("code", code).add("extra", extra)
        }
        val client = OkHttpClient().newBuilder()
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(getHeaderIntercepter("api/v2.0/$action", context))
                .build()
        val request = Request.Builder()
                .url(Userinfo.api_url + "/api/v2.0/" + action)
                .method("POST", form.build())
                .build()
        client.newCall(request).enqueue(Reply(action, username, password, handler))
    }

    /**
     * Plain headers: the request path, the app's package name and version code.
     */
    fun getHeaderIntercepter(path: String, context: Context): Interceptor {
        val versionCode = APKVersionCodeUtils.getVersionCode(context).toString()
        val packageName = context.packageName
        return Interceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                    .header("X-Path", path)
                    .header("X-Package", packageName)
                    .header("X-Version-Code", versionCode)
                    .build())
        }
    }

    private class Reply(val action: String, val username: String, val password: String, val handler: Handler) : Callback {
        // Codes per action: success, server refusal, network failure.
        private val codes = when (action) {
            "login" -> intArrayOf(0, 1, 2)
            "addusers" -> intArrayOf(0, 12, 2)
            "sendVerifyCode" -> intArrayOf(3, 1, 2)
            "bindingEmail" -> intArrayOf(4, 7, 5)
            "checkIn" -> intArrayOf(9, 8, 6)
            "addUserScore" -> intArrayOf(3, 2, 6)
            "addUserShareScore" -> intArrayOf(5, 4, 6)
            else -> intArrayOf(4, 5, 2) // pay
        }

        override fun onFailure(call: Call, e: IOException) {
            handler.sendMessage(Message().apply { what = codes[2] })
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body?.string() ?: ""
            response.close()
            val json = try { JSONObject(body) } catch (e: Exception) { return onFailure(call, IOException(body)) }
            val ok = json.optString("status") == "success"
            val msg = Message()
            msg.what = if (ok) codes[0] else codes[1]
            when (action) {
                "login", "addusers" -> {
                    if (ok) store(json)
                    msg.obj = body
                }
                "checkIn", "addUserScore", "addUserShareScore" -> msg.data = Bundle().apply {
                    putString("message", json.optString("message"))
                    putString("data", if (json.has("data")) json.get("data").toString() else null)
                }
                else -> {
                    // A bound email becomes this device's account name with the new password.
                    if (ok && action == "bindingEmail") {
                        AppConfig.SetString("username", username)
                        AppConfig.SetString("password", password)
                    }
                    msg.obj = json.optString("message")
                }
            }
            handler.sendMessage(msg)
        }

        private fun store(json: JSONObject) {
            // addusers: the server chose the password, so its reply is what gets saved.
            AppConfig.SetString("username", json.optString("username", username))
            AppConfig.SetString("password", json.optString("password", password))
            // VIP days traded for points live on this device: the later expiry is kept.
            val expire = maxOf(json.optLong("expire_time", 0), AppConfig.GetLong("expire_time"))
            AppConfig.SetLong("expire_time", expire)
            AppConfig.SetBoolean(json.optBoolean("enableBuy", false))
            Userinfo.label = json.optString("label", "0")
            Userinfo.expire_time = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(expire))
            Userinfo.free_lenght = json.optInt("free_lenght")
            Userinfo.vip_lenght = json.optInt("vip_lenght")
            Userinfo.score = json.optInt("score").toString()
            Userinfo.maxVersionCode = json.optInt("maxVersionCode")
            Userinfo.updatetext = json.optString("updatetext")
            val nodes = json.optJSONArray("nodes")
            Userinfo.nodes = nodes?.toString() ?: ""
            MmkvManager.removeAllServer()
            for (i in 0 until (nodes?.length() ?: 0)) {
                val row = nodes!!.getJSONArray(i)
                MmkvManager.encodeServerConfig(ServerConfig(remarks = row.getString(3), address = row.getString(0),
                        port = row.getInt(1), type = row.getString(2), source = row.getString(4)))
            }
            // Last, so that whoever waits for the login (Delay3Task) finds everything stored.
            Userinfo.islogin = "true"
        }
    }
}
