// Stand-in for Google measurement's feature-flag suppliers (com.google.android.gms.internal.measurement.zznq and
// zznw): each supplier's zza() gives the flag set in force; without a flag server these are the built-in defaults.
package com.google.android.gms.internal.measurement

class zznq private constructor(private val flags: zznr) {
    fun zza() = flags

    companion object {
        @JvmField
        val zza = zznq(zznr(zzr = true, zzm = false))
    }
}

class zznr(private val zzr: Boolean, private val zzm: Boolean) {
    fun zzr() = zzr
    fun zzm() = zzm
}

class zznw private constructor(private val flags: zznx) {
    fun zza() = flags

    companion object {
        @JvmField
        val zza = zznw(zznx(zze = true))
    }
}

class zznx(private val zze: Boolean) {
    fun zze() = zze
}
