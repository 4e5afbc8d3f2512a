/*
 * Click listener for dialog1 that calls launchAppDetail, records IsRate as true in the private
 * "app" preferences, and then closes dialog1.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.view.View

class MainActivityExternalSyntheticLambda16(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val applicationContext = activity.applicationContext
        activity.launchAppDetail(applicationContext)
        // The !! on AppConfig.app and on dialog1 throws if either is null.
        val sharedPreferences = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.putBoolean("IsRate", true)
        edit.apply()
        activity.dialog1!!.cancel()
    }
}
