/*
 * Dialog button listener that clears Adisshow, tries to show the interstitial ad, and calls
 * success_connect only when showInterstitial returns true.
 */
package com.raltalia.xiaoyi

import android.content.DialogInterface

class MainActivityExternalSyntheticLambda2(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        activity.Adisshow = false
        val isAdShowing = activity.showInterstitial()
        if (isAdShowing) {
            activity.success_connect()
        }
    }
}
