/*
 * Runs a background loop of up to sixteen rounds, about 1.15 seconds apart. Each round posts
 * countdown messages to the activity's mHandler: one with the constructor's code and one with code
 * 9. Both carry the remaining count under "i", and each is held back by its own activity flag
 * (is_stop2 or is_stop3).
 */
package com.raltalia.xiaoyi

import android.os.Bundle
import android.os.Message

class Delay2Task(
    private val activity: MainActivity,
    private val what: Int
) : Runnable {

    private val count = 16
    private val what1 = 9

    override fun run() {
        for (i in 1..count) {
            // Once is_stop is set, the remaining rounds are skipped without sleeping, so the loop
            // ends quickly.
            if (!activity.is_stop) {
                // This blocks the calling thread, so the task has to run off the main thread.
                Thread.sleep(1150)
                run {
                    // A what of zero or below turns off this message.
                    if (what > 0) {
                        Message().apply {
                            data = Bundle().apply {
                                // The count runs from 14 when i = 1 down to -1 when i = 16.
                                putInt("i", (count - 1 - i))
                            }
                            this.what = this@Delay2Task.what
                        }.takeIf { !activity.is_stop2 }?.let { message ->
                            activity.mHandler.sendMessage(message)
                        }
                    }
                    if (what1 > 0) {
                        Message().apply {
                            data = Bundle().apply {
                                putInt("i", (count - 1 - i))
                            }
                            this.what = what1
                        }.takeIf { !activity.is_stop3 }?.let { message ->
                            activity.mHandler.sendMessage(message)
                        }
                    }
                }
            }
        }
    }
}
