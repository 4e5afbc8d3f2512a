/*
 * Tests two members reached through BillingR.id: deviceHasGooglePlaySubscription against a
 * purchase built from JSON, and zza_2's ranking of named decoders. It covers a null purchase list
 * and an SDK level changed by reflection, and expects a ClassCastException when the wrong argument
 * type is passed.
 */
package com.raltalia.xiaoyi

import android.os.Build
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.ads.zzqn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import com.raltalia.xiaoyi.ui.R as BillingR

@RunWith(RobolectricTestRunner::class)
class BillingRTest {
    @Test
    fun subscriptionIsFoundByTheFirstSkuOfAPurchase() {
        // The purchase is built from raw JSON, and its product list has vip_month first.
        val purchase = Purchase("""{"productIds":["vip_month","vip_year"],"purchaseToken":"t1","purchaseState":1}""", "sig")
        assertTrue(BillingR.id.deviceHasGooglePlaySubscription(mutableListOf(purchase), "vip_month"))
        // vip_year is the second product id and is not found; a null list also gives false.
        assertFalse(BillingR.id.deviceHasGooglePlaySubscription(mutableListOf(purchase), "vip_year"))
        assertFalse(BillingR.id.deviceHasGooglePlaySubscription(null, "vip_month"))
    }

    @Test
    fun zza2RanksGoogleCodecsFirstAndOldMtkRawLast() {
        val rank = BillingR.id.zza_2
        // The google and c2.android decoders rank 1; the qcom decoder and, at the running SDK, the
        // MTK raw decoder rank 0.
        assertEquals(1, rank.zza_2(zzqn("OMX.google.aac.decoder")))
        assertEquals(1, rank.zza_2(zzqn("c2.android.opus.decoder")))
        assertEquals(0, rank.zza_2(zzqn("OMX.qcom.video.decoder.avc")))
        assertEquals(0, rank.zza_2(zzqn("OMX.MTK.AUDIO.DECODER.RAW")))
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 25 by reflection and restored in finally, so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            assertEquals(-1, rank.zza_2(zzqn("OMX.MTK.AUDIO.DECODER.RAW")))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Passing a String where a zzqn is expected fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { rank.zza_2("OMX.google.aac.decoder") }
    }
}
