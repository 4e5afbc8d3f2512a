/*
 * Callback for the activity's interstitial ad. It clears the ad reference when the ad is dismissed
 * or fails to show, loads a new one after a dismissal, sets Adisshow when the ad appears and
 * records each click through Ad_click.
 */
package com.raltalia.xiaoyi

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 *插页广告关闭后重新加载
 */
class InterstitialAdCallback(private val activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Nullify the mInterstitialAd object
        activity.mInterstitialAd = null
        // Create and Load a new Interstitial Ad
        activity.createAndLoadInterstitial()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.mInterstitialAd = null
    }

    override fun onAdShowedFullScreenContent() {
        activity.Adisshow = true
    }


    override fun onAdClicked() {
        Ad_click(activity.applicationContext).insertAdclick()
    }
}
