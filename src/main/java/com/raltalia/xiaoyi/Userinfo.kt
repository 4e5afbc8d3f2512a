/*
 * Holds app-wide mutable settings in companion-object fields that every caller reads and writes
 * directly, with no locking. It also provides static helpers over Kotlin reflection types:
 * building a method signature string, replacing type arguments or annotations, narrowing a type to
 * SimpleType, and testing for a final non-enum class. Its two overrides forward to other calls.
 */
package com.raltalia.xiaoyi

import com.google.android.gms.internal.ads.zzdda
import com.google.android.gms.internal.ads.zzdii
import com.google.android.gms.internal.measurement.zznw
import com.google.android.gms.measurement.internal.zzeh
import com.google.android.gms.measurement.internal.zzek
import com.google.android.gms.measurement.internal.zzel

import java.lang.reflect.Method
import java.util.ArrayList

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection

class Userinfo : zzdii, zzeh {

    companion object {

        /**
         * Starts as null, so readers must handle the list not being set yet.
         */
        var apps: ArrayList<Any?>? = null
        var free_lenght: Int = 0
        var notice: String = ""
        var updatetext: String = ""
        var api_url: String = "https://service.example"
        var label: String = "0"
        var status : String ="0"
        /**
         * Both instances are created once, when the companion object is first initialised.
         */
        val defaultInstance = Userinfo()
         val secondaryInstance = Userinfo()

         var enable : Int = 0

         var version: Int = 0

         var VersionCode: Int = 0
         var minVersionCode: Int = 0
         var maxVersionCode: Int = 0

        var islogin = "false"

        var is_link: Boolean = false

        var ad_click_1: Int = 0
        var ad_click_3: Int = 0
        var ad_limit: Int = 3

        var vip_lenght: Int = 0


        var score: String = "0"
        var china_block: String = "false"

        var is_run = true

        var nodes: String = ""

        var expire_time = "0"

        @JvmStatic
        fun getSignature(method: Method): String = with(method) { name + parameterTypes.joinToString(separator = "", prefix = "(", postfix = ")", transform = ReflectClassUtilKt::getDesc) + ReflectClassUtilKt.getDesc(returnType) }

        @JvmStatic
        fun SimpleType.replace(newArguments: List<TypeProjection> = this.arguments, newAnnotations: Annotations = this.annotations): SimpleType {
            // Identity comparison: the same object comes back only when there are no arguments and
            // the annotations object is unchanged.
            if (newArguments.isEmpty() && newAnnotations === annotations) return this
            // No arguments but different annotations: only the annotations are swapped.
            if (newArguments.isEmpty()) return replaceAnnotations(newAnnotations)
            // Otherwise builds a new type that keeps this type's constructor and nullability.
            return KotlinTypeFactory.simpleType(newAnnotations, constructor, newArguments, isMarkedNullable, null)
        }

        @JvmStatic
        fun KotlinType.replace(
                newArguments: List<TypeProjection> = this.arguments,
                newAnnotations: Annotations = annotations,
                newArgumentsForUpperBound: List<TypeProjection> = newArguments
        ): KotlinType {
            // Arguments count as unchanged when the list is empty or is the very same list object.
            if ((newArguments.isEmpty() || newArguments === arguments) && newAnnotations === annotations) return this
            val unwrapped = unwrap()
            // For a flexible type, both bounds get the new annotations, but the upper bound takes
            // newArgumentsForUpperBound, which defaults to newArguments.
            return when (unwrapped) {
                is FlexibleType -> KotlinTypeFactory.flexibleType(
                        unwrapped.lowerBound.replace(newArguments, newAnnotations),
                        unwrapped.upperBound.replace(newArgumentsForUpperBound, newAnnotations)
                )
                else -> (unwrapped as SimpleType).replace(newArguments, newAnnotations)
            }
        }

        @JvmStatic
        fun KotlinType.asSimpleType(): SimpleType {
            // Safe cast, so a failure raises IllegalStateException naming the type rather than
            // ClassCastException.
            return unwrap() as? SimpleType ?: throw IllegalStateException("This is should be simple type: $this")
        }

        @JvmStatic
        fun ClassDescriptor.isFinalClass() = modality == Modality.FINAL && kind != ClassKind.ENUM_CLASS

        // Maps 0..4 to 1..5; any other value gives 0.
        @JvmStatic
        fun oneBasedValue(index: Int): Int {
            return when (index) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                else -> 0
            }
        }
    }
    override fun zza_4(): Any? {
        val flag: zzek = zzel.zza
        return zznw.zza.zza().zze()
    }

    /**
     * Throws if target is null or not a zzdda.
     */
    override fun zza(target: Any?) {
        (target as zzdda).zzbv()
    }






}
