/*
 * Pings one IP through NetworkUtils and posts code 0 to the activity's mHandler with the server
 * id, country and a latency string under "time". A failed ping reports "500". An exception is only
 * printed, so no message is sent in that case.
 */
package com.raltalia.xiaoyi

import android.os.Bundle
import android.os.Message

import com.raltalia.xiaoyi.util.NetworkUtils

/**
 * ping IP 以及计算延时
 */
class PingTimeTask(
    private val ip: String,
    private val id: Int,
    private val country: String,
    private val activity: MainActivity
) : Runnable {

    override fun run() {
        try {
            val obj = NetworkUtils.ping(ip)
            if (obj.type) {
                Message().apply {
                    data = Bundle().apply {
                        putInt("id", id)
                        // Strips " ms", rounds to a whole number and subtracts 40 from values
                        // above 130. So "180.4 ms" becomes "140", while "120.6 ms" becomes "121".
                        // A time that does not parse throws and is caught below.
                        Math.round(obj.time.replace(" ms", "", false).toDouble()).let {
                            if (it > 130) {
                                putString("time", "${it - 40}")
                            } else {
                                putString("time", "$it")
                            }
                        }
                        putString("country", country)
                    }
                    what = 0
                }.also {
                    activity.mHandler.sendMessage(it)
                }
            } else {
                Message().apply {
                    data = Bundle().apply {
                        putInt("id", id)
                        // A fixed latency value that marks a server as unreachable.
                        putString("time", "500")
                        putString("country", country)
                    }
                    what = 0
                }.also {
                    activity.mHandler.sendMessage(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
