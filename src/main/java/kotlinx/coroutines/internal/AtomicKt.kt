/*
 * Implements zzavi and zzeh: zza_3 returns the value obtained through zznq.zza.zza().zzd(), and
 * zza hands out a fresh two-element zzavg array. The companion holds shared instances, a
 * NO_DECISION symbol, and a field-updater extension that repeats a compare-and-set until it
 * succeeds or a different value is seen.
 */
package kotlinx.coroutines.internal

import com.google.android.gms.internal.ads.zzavg
import com.google.android.gms.internal.ads.zzavi
import com.google.android.gms.internal.ads.zzavy
import com.google.android.gms.internal.ads.zzawt
import com.google.android.gms.internal.ads.zzclf
import com.google.android.gms.internal.ads.zzdov
import com.google.android.gms.internal.ads.zzdye
import com.google.android.gms.internal.ads.zzfma
import com.google.android.gms.internal.measurement.zznq
import com.google.android.gms.measurement.internal.zzeh
import com.google.android.gms.measurement.internal.zzek
import com.google.android.gms.measurement.internal.zzel

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicKt : zzavi, zzeh {

    override fun zza_3(): Any? {
        @Suppress("UNUSED_VARIABLE")
        val flagEntry: zzek = zzel.zza_5
        return zznq.zza.zza().zzd()
    }

    override fun zza(): Array<zzavg> {
        // New zzawt and zzavy objects are built on each call, so no two callers share the array or
        // its elements.
        return arrayOf<zzavg>(zzawt(), zzavy())
    }

    companion object {
        @JvmField
        val INSTANCE = AtomicKt()

        @JvmField
        val DEFAULT_ADS_STATE = zzdov(0)

        @JvmField
        val ADS_FACTORY = zzdye()

        @JvmField
        val ADS_CONFIG = zzfma()

        @JvmField
        val SECONDARY_INSTANCE = AtomicKt()

        @JvmField
        val NO_DECISION = Symbol("NO_DECISION")

        /**
         * Retries the CAS while the field still holds [expect]; gives up once it holds another value.
         */
        @JvmStatic
        fun <U, T> AtomicReferenceFieldUpdater<U, T>.compareAndSetRetrying(
            target: U, expect: T, update: T
        ): Boolean {
            while (true) {
                if (compareAndSet(target, expect, update)) {
                    return true
                }
                // Uses identity, as compareAndSet does. For example, with the field holding A,
                // expect A and update B, the first CAS returns true. If another thread has written
                // C, get returns C and the loop ends with false.
                if (get(target) !== expect) {
                    return false
                }
            }
        }
    }
}
