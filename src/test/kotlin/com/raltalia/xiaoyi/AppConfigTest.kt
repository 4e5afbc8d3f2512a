/*
 * Tests AppConfig under Robolectric. It covers the preference getters and setters, their behaviour
 * when no application is set, the members zzb and zza, and substituteTypeParameters. setApp gives
 * AppConfig the Robolectric application before each test, because the getters need AppConfig.app,
 * as the null case shows. The substitution test copies the type parameters of Bounded onto the
 * descriptor of Target and checks that the bounds point at the copies.
 */
package com.raltalia.xiaoyi

import android.net.Uri
import com.google.android.gms.internal.ads.zzaei
import com.google.android.gms.internal.ads.zzafq
import com.google.android.gms.internal.measurement.zznq
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.Variance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * T is bounded by Comparable<T> and U by T, so the bounds refer to the class's own parameters.
 */
private class Bounded<T : Comparable<T>, U : T>
/**
 * An empty class whose descriptor becomes the owner of the copied parameters.
 */
private class Target

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @Before
    fun setApp() {
        AppConfig.app = RuntimeEnvironment.getApplication()
    }

    @Test
    fun settersAndGettersShareTheAppPreferences() {
        AppConfig.SetString("username", "a@example.com")
        AppConfig.SetLong("expire_time", 5L)
        AppConfig.SetInt("count", 7)
        // SetBoolean takes no key, and its value is read back under enableBuy.
        AppConfig.SetBoolean(true)
        assertEquals("a@example.com", AppConfig.GetString("username"))
        assertEquals(5L, AppConfig.GetLong("expire_time"))
        assertEquals(7, AppConfig.GetInt("count"))
        assertTrue(AppConfig.GetBoolean("enableBuy"))
        assertEquals("", AppConfig.GetString("missing"))
        // A key holding a non-int value reads as 0.
        assertEquals(0, AppConfig.GetInt("username"))
    }

    @Test
    fun onlyGetIntToleratesAMissingApp() {
        AppConfig.app = null
        assertEquals(0, AppConfig.GetInt("count"))
        // Without an app, GetInt falls back to 0 while GetString fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { AppConfig.GetString("username") }
    }

    @Test
    fun zzbBuildsNewAdaptersAndZzaReadsTheFlag() {
        val first = AppConfig.instance.zzb(null, null)
        assertEquals(listOf(zzafq::class, zzaei::class), first.map { it::class })
        // Each call builds new objects, whatever the URI or map passed in.
        assertNotSame(first[0], AppConfig.instance.zzb(Uri.parse("http://127.0.0.1/"), emptyMap())[0])
        assertEquals(zznq.zza.zza().zzr(), AppConfig.instance.zza())
    }

    @Test
    fun substituteTypeParametersPointsCopiedBoundsAtTheCopies() {
        val params = descriptorOf(Bounded::class).declaredTypeParameters
        val owner = descriptorOf(Target::class)
        val copies = ArrayList<TypeParameterDescriptor>()
        // A one-element array that the call sets to true when it changed any parameter.
        val changed = BooleanArray(1)
        // With an EMPTY substitution, the only change is that the bounds now point at the copies.
        val substitutor = AppConfig.substituteTypeParameters(params, TypeSubstitution.EMPTY, owner, copies, changed)!!
        val (t, u) = copies
        // The copies keep the declaration order, with indices 0 and 1.
        assertEquals(listOf(0, 1), copies.map { it.index })
        assertTrue(copies.all { it.containingDeclaration === owner })
        // U : T now bounds U by the copy of T, and T : Comparable<T> refers to the copy itself.
        assertSame(t.typeConstructor, u.upperBounds.single().constructor)
        assertSame(t.typeConstructor, t.upperBounds.single().arguments.single().type.constructor)
        assertTrue(changed[0])
        // The returned substitutor maps the original T to its copy.
        assertSame(t.typeConstructor, substitutor.substitute(params[1].upperBounds.single(), Variance.INVARIANT)!!.constructor)
    }
}
