/*
 * Handles the alarms that Delay schedules. One action clicks the shutdown button on the
 * MainActivity instance it holds, and the other calls that instance's refuse method. Nothing
 * happens when no instance is held.
 */
package com.raltalia.xiaoyi.delay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Button

import com.raltalia.xiaoyi.MainActivity
import com.raltalia.xiaoyi.R

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == "com.raltalia.xioyi.ALARM_SINGLE_STOP") {
            // Any exception, including one thrown by the click handler, is swallowed so the
            // broadcast ends quietly.
            try {
                MainActivity.instance?.findViewById<Button>(R.id.main_shutdown_button)?.performClick()
            } catch (e: Exception) {
            }
        }
        if (action == "com.raltalia.xioyi.ALARM_SINGLE_RELOGIN") {
            try {
                MainActivity.instance?.refuse()
            } catch (e: Exception) {
            }
        }
    }
}
