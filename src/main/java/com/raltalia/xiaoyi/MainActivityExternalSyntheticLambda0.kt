/*
 * Reacts to each frame of a ValueAnimator on MainActivity and acts once the animation reaches its
 * end while still running. It then resets the connect button text and clears Adisshow. Only when
 * Userinfo.label is "0" does it pick one ad path, in a fixed order: rewarded, rewarded
 * interstitial, interstitial, or else a loading dialog with a delay of 10.
 */
package com.raltalia.xiaoyi

import android.animation.ValueAnimator
import android.app.Dialog
import android.widget.Button

class MainActivityExternalSyntheticLambda0(private val activity: MainActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        if (valueAnimator.animatedFraction == 1.0f && valueAnimator.isRunning) {
            activity.findViewById<Button>(R.id.button2).setText(R.string.click_to_connected)
            activity.Adisshow = false
            if (Userinfo.label == "0"){
                if (activity.mRewardedAd != null) {
                    DialogUtil.dialog?.cancel()
                    activity.confirm_dialog4()
                    activity.Delay2(0)
                } else if (activity.rewardedInterstitialAd != null) {
                    DialogUtil.dialog?.cancel()
                    activity.confirm_dialog5()
                    activity.Delay2(0)
                } else if (activity.mInterstitialAd != null) {
                    if (activity.showInterstitial()) {
                        activity.success_connect()
                    }
                } else {
                    val dialog: Dialog? = DialogUtil.dialog
                    // The loading dialog is shown only if none exists or the current one is
                    // hidden, so repeated triggers do not stack dialogs.
                    if (dialog == null || !dialog.isShowing) {
                        val message = activity.getString(R.string.loading)+"10"
                        DialogUtil.showAlertDialog(activity, message)
                        activity.Delay2(10)
                    }
                }
                // startGame(0) runs after whichever branch was taken, even when showInterstitial
                // returned false.
                activity.startGame(0)
            }
        }
    }
}
