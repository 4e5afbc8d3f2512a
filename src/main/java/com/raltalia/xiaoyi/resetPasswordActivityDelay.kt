/*
 * Posts 31 code 6 ticks to the activity's handler, one per second, from whatever thread runs it.
 */
package com.raltalia.xiaoyi

import android.os.Message

class resetPasswordActivityDelay(private val activity: resetPasswordActivity) : Runnable {

    override fun run() {
        for (i in 0..30) {
            Thread.sleep(1000)
            val message = Message()
            message.what = 6
            activity.mHandler.sendMessage(message)
        }
    }
}
