// Stand-in for the value types of Google measurement's internal script runtime
// (com.google.android.gms.internal.measurement.zzap, zzae, zzah, zzag, zzai, zzg, zzh): values with a truth value,
// a sparse indexed array, a number, a failure marker, a callable, an environment that evaluates a value, and the
// argument-count checks.
package com.google.android.gms.internal.measurement

import java.util.TreeMap

// A value; zzg() is its truth value.
interface zzap {
    fun zzg(): Boolean
}

// A number value.
class zzah(val zza: Double) : zzap {
    override fun zzg() = zza != 0.0 && !zza.isNaN()
}

// The marker value that signals a failure (also what a missing entry or an absent value reads as).
class zzag : zzap {
    override fun zzg() = false
}

// A callable value: zza runs it in an environment with its arguments.
fun interface zzai : zzap {
    fun zza(environment: zzg, args: List<zzap?>): zzap

    override fun zzg() = true
}

// An indexed array that may have holes: zzk() its indices in order, zzs has, zze get, zzq set, zzc length.
class zzae : zzap {
    private val entries = TreeMap<Int, zzap>()
    private var length = 0

    fun zzk(): Iterator<Int> = entries.keys.toList().iterator()

    fun zzs(index: Int) = entries.containsKey(index)

    fun zze(index: Int): zzap = entries[index] ?: zzag()

    fun zzq(index: Int, value: zzap?) {
        if (value == null) entries.remove(index) else entries[index] = value
        if (index >= length) length = index + 1
    }

    fun zzc() = length

    override fun zzg() = true
}

// An environment; zzb evaluates a value. Plain values evaluate to themselves; an absent value to the failure marker.
open class zzg {
    open fun zzb(value: zzap?): zzap = value ?: zzag()
}

object zzh {
    // Throws unless args holds at least min arguments.
    @JvmStatic
    fun zzi(name: String, min: Int, args: List<*>) {
        if (args.size < min) throw IllegalArgumentException("$name requires at least $min arguments, got ${args.size}")
    }

    // Throws unless args holds at most max arguments.
    @JvmStatic
    fun zzj(name: String, max: Int, args: List<*>) {
        if (args.size > max) throw IllegalArgumentException("$name accepts at most $max arguments, got ${args.size}")
    }
}
