// Stand-in for Google Mobile Ads' FullScreenContentCallback and OnUserEarnedRewardListener (com.google.android.gms.ads).
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Unlike the SDK's class, it has no onAdImpression callback.
 */
open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdClicked() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: RewardItem)
}
