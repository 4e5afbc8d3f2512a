/*
 * Nests a class id that implements two interfaces and exposes static instances through its
 * companion. The companion also offers a helper that reports whether a purchase list holds a given
 * SKU. One override scores an object by its codec name. The other returns a value obtained by
 * chaining calls on a static field.
 */
package com.raltalia.xiaoyi.ui

import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.ads.zzebx
import com.google.android.gms.internal.ads.zzen
import com.google.android.gms.internal.ads.zzqn
import com.google.android.gms.internal.ads.zzre
import com.google.android.gms.internal.ads.zzrf
import com.google.android.gms.internal.measurement.zznq
import com.google.android.gms.measurement.internal.zzeh
import com.google.android.gms.measurement.internal.zzek
import com.google.android.gms.measurement.internal.zzel

import java.util.regex.Pattern

class R{
    class id : zzre, zzeh {

        companion object {
            @JvmField
            val zza = zzebx()
            @JvmField
            val zza_2 = id()
            @JvmField
            val `zza$1` = id()

            /**
             * 如果列表中有购买项的首个 SKU 与 skuName 相同，则presence为true，
             * 以此来判断用户是否有订阅了谷歌的内购项目
             */
            @JvmStatic
            fun deviceHasGooglePlaySubscription(purchases: MutableList<Purchase>?, skuName: String): Boolean {
                // Returns true when any purchase's first SKU equals skuName; a null list, an empty
                // list or no match gives false. Only index 0 of each purchase's skus is compared.
                var presence = false
                var purchase: Purchase? = purchases?.find { purchase ->
                    purchase.skus[0] == skuName
                }
                if (purchase != null) {
                    presence = true
                }
                return presence
            }
        }
        /**
         * Returns 1 for names that start with "OMX.google" or "c2.android", so
         * "c2.android.aac.decoder" gives 1. It returns -1 for the exact raw MTK audio decoder
         * name, but only while zzen.zza is below 26. Every other name returns 0.
         */
        override fun zza_2(obj: Any): Int {
            val codec = obj as zzqn
            val pattern: Pattern = zzrf.zzb
            val name = codec.zza
            val codecIsGoogle = name.startsWith("OMX.google") || name.startsWith("c2.android")
            return if (codecIsGoogle) 1 else if((zzen.zza < 26) && name == "OMX.MTK.AUDIO.DECODER.RAW") -1 else 0
        }

        override fun zza_4(): Any {
            val source: zzek = zzel.zza
            return zznq.zza.zza().zzm()
        }
    }
}
