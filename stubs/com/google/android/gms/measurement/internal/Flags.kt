// Stand-in for Google measurement's flag interfaces (com.google.android.gms.measurement.internal.zzeh, zzek, zzel):
// zzeh is what a flag reader implements (each implementer overrides its own member), zzel.zza the shared zzek
// flag registry that readers touch first so that it is initialised.
package com.google.android.gms.measurement.internal

interface zzeh {
    fun zza(): Any? = null
    fun zza_4(): Any? = null
}

class zzek

object zzel {
    @JvmField
    val zza = zzek()
}
