// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): there is no SDK to start and no sound
// to mute, so both calls do nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
    }
}
