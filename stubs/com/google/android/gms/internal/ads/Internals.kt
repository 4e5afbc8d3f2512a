// Stand-in for other Google ads internals that the app holds or implements
// (com.google.android.gms.internal.ads.zzbar, zzcah, zzdii, zzdda, zzdhx, zzebx, zzfet): the SDK level, an error
// reporter interface, a target handler interface and the target it acts on, and plain holder objects.
package com.google.android.gms.internal.ads

import android.os.Build

object zzbar {
    val zza: Int
        get() = Build.VERSION.SDK_INT
}

interface zzcah {
    fun zzd(e: Throwable?, s: String?)
    fun zze(e: Throwable?, s: String?, f: Float)
}

interface zzdii {
    fun zza(target: Any?)
}

open class zzdda {
    open fun zzbv() {}
}

class zzdhx

class zzebx

class zzfet
