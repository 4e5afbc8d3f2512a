/*
 * After a 1.5 second pause, checks Userinfo.islogin every 200 ms while it is "false". If login is
 * still pending after the limit, it posts code 11. In either case it then posts code 8 to the
 * activity's mHandler.
 */
package com.raltalia.xiaoyi

import android.os.Message

/**
 *定时任务 登录状态判断 如果超时发送页面通知
 */
class Delay3Task(private val activity: MainActivity) : Runnable {

    private val what = 8

    override fun run() {
        Thread.sleep(1500)
        var mm: Int = 0
        while (Userinfo.islogin == "false") {
            // This is reached after 71 sleeps of 200 ms, which is about 14.2 seconds of waiting.
            if (mm > 70) {
                Message().apply {
                    what = 11
                }.also { message ->
                    activity.mHandler.sendMessage(message)
                }
                break
            }

            Thread.sleep(200)
            mm = mm + 1
        }

        Message().apply {
            what = this@Delay3Task.what
        }.also { message ->
            activity.mHandler.sendMessage(message)
        }
    }
}
