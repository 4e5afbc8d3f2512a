/*
 * Plain JUnit tests of Userinfo's helpers. They check that JVM method signatures are written
 * correctly, check a small integer mapping, and run the kotlin-reflect helpers isFinalClass,
 * asSimpleType and replace on real class descriptors and types taken from the private declarations
 * in this file. The suppressed INVISIBLE_MEMBER and INVISIBLE_REFERENCE errors let the file use
 * kotlin-reflect's internal classes such as KClassImpl, KTypeImpl and the descriptor and type
 * classes. The last test drives Userinfo's zza with an imported zzdda and compares zza_4 against
 * the flag set returned by zznw.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.raltalia.xiaoyi

import com.google.android.gms.internal.ads.zzdda
import com.google.android.gms.internal.measurement.zznw
import com.raltalia.xiaoyi.Userinfo.Companion.asSimpleType
import com.raltalia.xiaoyi.Userinfo.Companion.isFinalClass
import com.raltalia.xiaoyi.Userinfo.Companion.replace
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.jvm.internal.KClassImpl
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.regex.Pattern

// Real kotlin-reflect descriptors and types, taken from the declarations below.
internal fun descriptorOf(c: KClass<*>): ClassDescriptor = (c as KClassImpl<*>).descriptor
/**
 * Both this cast and the one in descriptorOf throw ClassCastException unless the reflection
 * objects are kotlin-reflect's own implementation classes.
 */
internal fun returnTypeOf(f: KCallable<*>): KotlinType = (f.returnType as KTypeImpl).type

private open class OpenThing
private class FinalThing
/**
 * An enum's modality is FINAL, which lets the test below show that isFinalClass still rejects it.
 */
private enum class Colour { RED }
private fun listOfStrings(): List<String> = emptyList()
private fun anInt(): Int = 0
// Its inferred return type is the platform type Array<(out) String!>!, a flexible type.
private fun platformSplit() = Pattern.compile(" ").split("a b")

class UserinfoTest {
    @Test
    fun getSignatureWritesJvmDescriptors() {
        // The signature is the method name followed by a JVM descriptor: parameter types in
        // parentheses, then the return type. Here Object becomes Ljava/lang/Object; and boolean
        // becomes Z.
        assertEquals("equals(Ljava/lang/Object;)Z", Userinfo.getSignature(Any::class.java.getMethod("equals", Any::class.java)))
        val getChars = String::class.java.getMethod("getChars", Int::class.java, Int::class.java, CharArray::class.java, Int::class.java)
        assertEquals("getChars(II[CI)V", Userinfo.getSignature(getChars))
    }

    @Test
    fun oneBasedValueMapsOnlyZeroToFour() {
        // Worked example: the inputs 0 to 4 map to input + 1, so 3 gives 4, while -1 and 5 both
        // give 0.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 0), listOf(-1, 0, 1, 2, 3, 4, 5).map { Userinfo.oneBasedValue(it) })
    }

    @Test
    fun isFinalClassExcludesEnumsAndOpenClasses() {
        assertTrue(descriptorOf(FinalThing::class).isFinalClass())
        // The modality is checked first, so the false result that follows comes from the class
        // being an enum, not from its modality.
        assertEquals(Modality.FINAL, descriptorOf(Colour::class).modality)
        assertFalse(descriptorOf(Colour::class).isFinalClass())
        assertFalse(descriptorOf(OpenThing::class).isFinalClass())
    }

    @Test
    fun asSimpleTypeRejectsFlexibleTypes() {
        val list = returnTypeOf(::listOfStrings)
        // assertSame requires that a non-flexible type comes back as the unwrapped object itself,
        // not as a copy.
        assertSame(list.unwrap(), list.asSimpleType())
        assertThrows(IllegalStateException::class.java) { returnTypeOf(::platformSplit).asSimpleType() }
    }

    @Test
    fun replaceKeepsOrRebuildsArguments() {
        val list = returnTypeOf(::listOfStrings).asSimpleType()
        val int = TypeProjectionImpl(returnTypeOf(::anInt))
        // An empty list with the same annotations keeps the type as it is.
        assertSame(list, list.replace(emptyList()))
        val listOfInt = list.replace(listOf(int))
        // Only the type argument changes: the List constructor is kept, so List<String> becomes
        // List<Int>.
        assertSame(list.constructor, listOfInt.constructor)
        assertEquals(listOf(int.type), listOfInt.arguments.map { it.type })
        // A flexible type rebuilds both bounds; the upper bound takes the lower bound's arguments by default.
        val flexible = returnTypeOf(::platformSplit).replace(listOf(int)).unwrap() as FlexibleType
        assertEquals(listOf(int.type), flexible.lowerBound.arguments.map { it.type })
        assertEquals(listOf(int.type), flexible.upperBound.arguments.map { it.type })
    }

    @Test
    fun zzaActsOnItsTargetAndZza4ReadsTheFlag() {
        var acted = 0
        // The anonymous subclass counts calls to zzbv; the assertion below requires zza to call it
        // exactly once.
        Userinfo().zza(object : zzdda() {
            override fun zzbv() {
                acted++
            }
        })
        assertEquals(1, acted)
        // An argument that is not a zzdda makes zza throw ClassCastException.
        assertThrows(ClassCastException::class.java) { Userinfo().zza("not a target") }
        // zza_4 must return the zze flag of zznw's current flag set.
        assertEquals(zznw.zza.zza().zze(), Userinfo().zza_4())
    }
}
