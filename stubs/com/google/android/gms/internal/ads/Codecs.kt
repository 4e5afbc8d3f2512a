// Stand-in for Google ads' internal media-codec helpers (com.google.android.gms.internal.ads.zzqn, zzre, zzrf,
// zzen): a codec described by its name, the codec ranking interface, the pattern of Google's own codec names,
// and the device's SDK level.
package com.google.android.gms.internal.ads

import android.os.Build
import java.util.regex.Pattern

class zzqn(@JvmField val zza: String)

interface zzre {
    fun zza_2(obj: Any): Int
}

object zzrf {
    @JvmField
    val zzb: Pattern = Pattern.compile("^(OMX\\.google|c2\\.android)\\..*")
}

object zzen {
    val zza: Int
        get() = Build.VERSION.SDK_INT
}
