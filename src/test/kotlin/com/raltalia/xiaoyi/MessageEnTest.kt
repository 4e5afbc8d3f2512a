/*
 * Tests the helpers in message_en: typed Bundle reads and writes, filter and reduce over zzae
 * arrays with zzai callbacks, trace sections, the arity of a caller, and the View set extension.
 * The invisibility errors are suppressed so the file can use the internal KCallableImpl class. The
 * array helper stores zzah numbers by index, with null leaving a hole, and values reads an array
 * back as an index-to-double map so results compare as plain maps. Sample gives arity a member
 * function with a known parameter count.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.raltalia.xiaoyi

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.google.android.gms.internal.measurement.zzae
import com.google.android.gms.internal.measurement.zzag
import com.google.android.gms.internal.measurement.zzah
import com.google.android.gms.internal.measurement.zzai
import com.google.android.gms.internal.measurement.zzg
import com.raltalia.xiaoyi.message_en.arity
import com.raltalia.xiaoyi.message_en.set
import kotlin.reflect.jvm.internal.KCallableImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTrace

private class Sample {
    fun two(a: Int, b: String) = "$a$b"
}

@RunWith(RobolectricTestRunner::class)
class MessageEnTest {
    /**
     * One zzg instance is passed as the env argument to every filter and reduce call.
     */
    private val env = zzg()
    /**
     * Returns args[0] minus args[1], so folding 1, 2, 3 forward gives (1-2)-3 = -4.
     */
    private val minus = zzai { _, args -> zzah((args[0] as zzah).zza - (args[1] as zzah).zza) }

    private fun num(v: Int) = zzah(v.toDouble())
    /**
     * Index i gets v[i], and a null leaves index i unset.
     */
    private fun array(vararg v: Int?) = zzae().apply { v.forEachIndexed { i, x -> if (x != null) zzq(i, num(x)) } }
    private fun values(a: zzae) = a.zzk().asSequence().associateWith { (a.zze(it) as zzah).zza }
    /**
     * args holds the callback and an optional start value, and forward picks the end the fold
     * starts from.
     */
    private fun reduced(a: zzae, vararg args: com.google.android.gms.internal.measurement.zzap?, forward: Boolean = true) =
        message_en.reduce(a, env, args.toList(), forward)

    @Test
    fun getBundleValueChecksTheStoredType() {
        val b = Bundle().apply { putLong("n", 5L); putString("s", "x"); putString("none", null) }
        // A stored Long matches both java.lang.Long and Number, and a missing key or a null value
        // returns the default.
        assertEquals(5L, message_en.getBundleValue(b, "n", Long::class.javaObjectType, 0L))
        assertEquals(5L, message_en.getBundleValue(b, "n", Number::class.java, 0L))
        assertEquals("d", message_en.getBundleValue(b, "missing", String::class.java, "d"))
        assertEquals("d", message_en.getBundleValue(b, "none", String::class.java, "d"))
        // The primitive class never matches a boxed value.
        assertThrows(IllegalStateException::class.java) { message_en.getBundleValue(b, "n", Long::class.java, 0L) }
        // The String under s is not a Long, so the read throws.
        assertThrows(IllegalStateException::class.java) { message_en.getBundleValue(b, "s", Long::class.javaObjectType, 0L) }
    }

    @Test
    fun putBundleValueKeepsOnlyLongAndDouble() {
        val b = Bundle()
        // Long and Double are stored as given, while Int and Float become their toString text;
        // every call reuses the single key value.
        message_en.putBundleValue(b, 5L)
        assertEquals(5L, b.get("value"))
        message_en.putBundleValue(b, 1.5)
        assertEquals(1.5, b.get("value"))
        message_en.putBundleValue(b, 5)
        assertEquals("5", b.get("value"))
        message_en.putBundleValue(b, 1.5f)
        assertEquals("1.5", b.get("value"))
        assertEquals(setOf("value"), b.keySet())
    }

    @Test
    fun filterKeepsResultsUnderTheirIndexUntilBreakOn() {
        val a = array(3, 0, 7, null, 2)
        val seen = ArrayList<Double>()
        // Checks that the array itself arrives as the third argument and records args[1], then
        // returns args[0], the element, so 0 counts as false and any other number as true.
        val same = zzai { _, args ->
            assertSame(a, args[2])
            seen.add((args[1] as zzah).zza)
            args[0]!!
        }
        // keepOnly=true keeps the true results; the hole at 3 is never passed to the callback.
        assertEquals(mapOf(0 to 3.0, 2 to 7.0, 4 to 2.0), values(message_en.filter(a, env, same, null, true)))
        // args[1] is the index, so seen lists the visited indices 0, 1, 2 and 4.
        assertEquals(listOf(0.0, 1.0, 2.0, 4.0), seen)
        // breakOn=false ends the scan at the false 0 at index 1.
        assertEquals(mapOf(0 to 3.0), values(message_en.filter(a, env, same, false, null)))
    }

    @Test
    fun reduceFoldsFromEitherEndSkippingHoles() {
        val a = array(1, 2, null, 3)
        // Forward with no start value, the first element seeds the fold: (1-2)-3 = -4, with the
        // hole skipped.
        assertEquals(-4.0, (reduced(a, minus) as zzah).zza, 0.0)
        // Backward from 10 the fold gives ((10-3)-2)-1 = 4.
        assertEquals(4.0, (reduced(a, minus, num(10), forward = false) as zzah).zza, 0.0)
        val seed = num(9)
        // An empty array with a start value returns that very object.
        assertSame(seed, reduced(zzae(), minus, seed))
    }

    @Test
    fun reduceRejectsBadArgumentsAndFailures() {
        val a = array(1, 2)
        // No callback at all, or a callback with more than one start value, is refused.
        assertThrows(IllegalArgumentException::class.java) { reduced(a) }
        assertThrows(IllegalArgumentException::class.java) { reduced(a, minus, num(0), num(0)) }
        assertEquals("Callback should be a method", assertThrows(IllegalArgumentException::class.java) { reduced(a, num(1)) }.message)
        // A start value passed as null is refused, unlike one that is left out.
        assertEquals("Failed to parse initial value", assertThrows(IllegalArgumentException::class.java) { reduced(a, minus, null) }.message)
        // An empty array with no start value has nothing to fold and throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { reduced(zzae(), minus) }
        // A callback that returns a zzag makes reduce throw with the message Reduce operation
        // failed.
        val failing = zzai { _, _ -> zzag() }
        assertEquals("Reduce operation failed", assertThrows(IllegalStateException::class.java) { reduced(a, failing) }.message)
    }

    @Test
    fun traceSectionsBeginAndEnd() {
        // ShadowTrace tracks the sections: begin pushes the name, and end moves it to the previous
        // sections.
        message_en.beginTraceSection("xiaoyi")
        assertEquals("xiaoyi", ShadowTrace.getCurrentSections().peekLast())
        message_en.endTraceSection()
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
        assertTrue(ShadowTrace.getPreviousSections().contains("xiaoyi"))
    }

    @Test
    fun arityCountsTheReceiverAndParameters() {
        // Sample.two takes two parameters, and its caller also counts the receiver, which gives 3.
        val two = Sample::class.members.single { it.name == "two" } as KCallableImpl<*>
        assertEquals(3, two.caller.arity)
    }

    @Test
    fun viewSetIsReadBackAsTheViewModelStoreOwner() {
        val view = View(RuntimeEnvironment.getApplication())
        val owner = ViewModelStoreOwner { ViewModelStore() }
        // set stores the owner on the view where ViewTreeViewModelStoreOwner.get reads it back.
        view.set(owner)
        assertSame(owner, ViewTreeViewModelStoreOwner.get(view))
    }
}
