/*
 * Schedules a one-shot, exact, device-waking alarm that delivers the given action to
 * AlarmReceiver. It returns false when Android 12 or later denies exact alarms, and true once the
 * alarm is set.
 */
package com.raltalia.xiaoyi.delay

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object Delay {
    fun delay(context: Context, action:String, delay:Long, requestCode:Int, rightNow:Long=0L):Boolean {

        val intent = Intent(context, AlarmReceiver::class.java)
        // The trigger time is wall-clock. It is now plus delay, or rightNow plus delay when a
        // positive base time is passed; for example, rightNow 1000 and delay 500 fire at 1500 ms.
        var ms = System.currentTimeMillis() + delay
        if(rightNow > 0L){
            ms = rightNow + delay
        }
        intent.action = action
        //判断版本
        val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        //延迟意图
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlag)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        //判断Android API 是否 12 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //判断是否拥有权限
            if (!alarm!!.canScheduleExactAlarms()) {
                return false
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle lets the alarm fire even while the device is idle in Doze.
            alarm!!.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent)
        } else {
            alarm!!.setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent)
        }
        return true
    }
}
