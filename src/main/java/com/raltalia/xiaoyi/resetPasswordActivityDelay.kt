package com.raltalia.xiaoyi

import android.os.Message

class resetPasswordActivityDelay(context: resetPasswordActivity) : Runnable {

    private val activity: resetPasswordActivity = context

    override fun run() {
        // 31 ticks, one per second, sent from this thread to the main-thread handler.
        for (i in 0..30) {
            Thread.sleep(1000)
            val message = Message()
            message.what = 6
            activity.mHandler.sendMessage(message)
        }
    }
}
