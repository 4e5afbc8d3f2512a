// Stand-in for what Google Mobile Ads' full-screen ads (interstitial, rewarded, rewarded interstitial) share:
// load delivers a new ad through the main looper without any network; show reports shown, then the reward
// (rewarded kinds), then dismissed, at once.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.rewarded.RewardItem

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun present(listener: OnUserEarnedRewardListener?) {
        val callback = fullScreenContentCallback
        callback?.onAdShowedFullScreenContent()
        listener?.onUserEarnedReward(RewardItem(1, "reward"))
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun <T> deliver(ad: T, callback: AdLoadCallback<T>) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(ad) }
        }
    }
}
