// Stand-in for Google Mobile Ads' RewardedInterstitialAd and RewardedInterstitialAdLoadCallback
// (com.google.android.gms.ads.rewardedinterstitial).
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedInterstitialAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present(listener)

    companion object {
        // The load never fails and ignores the context, the request and whether the unit id is
        // valid, unlike the SDK, which can call onAdFailedToLoad.
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedInterstitialAdLoadCallback) =
            deliver(RewardedInterstitialAd(adUnitId), loadCallback)
    }
}

abstract class RewardedInterstitialAdLoadCallback : AdLoadCallback<RewardedInterstitialAd>()
