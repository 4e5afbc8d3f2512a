/*
 * Callback for the rewarded ad. It reads the shared isEarn reference when the ad is dismissed, and
 * every dismissal clears and reloads the rewarded ad.
 */
package com.raltalia.xiaoyi

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import kotlin.jvm.internal.Ref

/**
 *激励广告关闭后重新加载
 */
class RewardAdShowCallback(private val activity: MainActivity,private val isEarn: Ref.BooleanRef) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // When no reward was earned, it clears Adisshow and calls success_connect only if
        // showInterstitial returns true.
        if (!isEarn.element){
            activity.Adisshow = false
            if (activity.showInterstitial()) {
                activity.success_connect()
            }

        }
        // Nullify the mRewardedAd object
        activity.mRewardedAd = null
        // Create and Load a new Rewarded Ad
        activity.createAndLoadRewardedAd()
    }

    /**
     * Clears the ad without loading a new one.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.mRewardedAd = null
    }

    override fun onAdShowedFullScreenContent() {
    }

    override fun onAdClicked() {
        Ad_click(activity.applicationContext).insertAdclick()
    }
}
