/*
 * Holds the process Application in a static field and wraps the private "app" SharedPreferences
 * with typed getters and setters, all reaching it through getApp(), so AngApplication.onCreate
 * must run before any of them. The class also implements two interfaces from Google Play services
 * packages: one returns a fresh two-element array, the other reads a value through zznq. The
 * companion copies a list of type parameters onto a new declaration and rebuilds their upper
 * bounds through Kotlin reflection's internal substitutor, with a throwing wrapper for callers
 * that expect success.
 */
package com.raltalia.xiaoyi

import android.app.Application
import android.content.Context
import android.net.Uri
import com.google.android.gms.internal.ads.zzaei
import com.google.android.gms.internal.ads.zzafq
import com.google.android.gms.internal.ads.zzzi
import com.google.android.gms.internal.ads.zzzp
import com.google.android.gms.internal.measurement.zznq
import com.google.android.gms.measurement.internal.zzeh
import com.google.android.gms.measurement.internal.zzek
import com.google.android.gms.measurement.internal.zzel
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.TypeParameterDescriptorImpl
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

class AppConfig : zzzp, zzeh {

    override fun zza(): Any? {
        // Reading zzel.zza makes sure that class is initialised first
        val holder: zzek = zzel.zza
        return zznq.zza.zza().zzr()
    }
    override fun zzb(uri: Uri?, map: Map<String, List<String>>?): Array<zzzi> {
        // Ignores both the URI and the map, so each call builds new objects.
        return createAdapters()
    }

    fun createAdapters(): Array<zzzi> {
        return arrayOf<zzzi>(zzafq(), zzaei())
    }

    companion object {
        @JvmField
        var app: Application? = null

        @JvmStatic
        fun getApp(): Application? {
            // Returns app as it stands, which is null until AngApplication.onCreate assigns it.
            if (app != null)
                return app
            return null
        }
        @JvmStatic
        fun substituteTypeParameters(
            typeParameters: List<TypeParameterDescriptor>,
            substitution: TypeSubstitution,
            substitutingDescriptor: DeclarationDescriptor,
            result: MutableList<TypeParameterDescriptor>
        ): TypeSubstitutor {
            // Passes null for changedAny, so this caller cannot learn whether any bound changed.
            val substitutionResult = substituteTypeParameters(typeParameters, substitution, substitutingDescriptor, result, null)
            if (substitutionResult == null) {
                throw AssertionError("Substitution failed")
            }
            return substitutionResult
        }
        @JvmField
        val instance = AppConfig()
        @JvmField
        val secondaryInstance = AppConfig()

        @JvmStatic
        fun GetInt(key: String?): Int {
            // Unlike the other getters, a missing Application or any exception while reading, such
            // as a value of another type under key, yields 0 instead of throwing.
            try {
                if (getApp() != null) {
                    val sharedPref =
                        getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                    return sharedPref.getInt(key, 0)
                }
            } catch (e: Exception) {
            }

            return 0
        }

        @JvmStatic
        fun GetLong(key: String?): Long {
            // The !! throws if app is still null; missing keys read as 0.
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            return sharedPref.getLong(key, 0)
        }

        @JvmStatic
        fun GetString(key: String?): String {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            return sharedPref.getString(key, "")!!
        }
        @JvmStatic
        fun SetBoolean(key: Boolean) {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putBoolean("enableBuy", key)
                apply()
            }
        }






        @JvmStatic
        fun SetInt(key: String?, value: Int) {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putInt(key, value)
                // apply() updates the in-memory copy at once and writes to disk in the background,
                // so a later getter sees the value.
                apply()
            }
        }

        @JvmStatic
        fun SetLong(key: String?, value: Long) {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putLong(key, value)
                apply()
            }
        }

        @JvmStatic
        fun SetString(key: String?, defValue: String) {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString(key, defValue)
                apply()
            }
        }
        @JvmStatic
        fun GetBoolean(key: String?): Boolean {
            val sharedPref = getApp()!!.getSharedPreferences("app", Context.MODE_PRIVATE)
            // Absent keys read as false.
            return sharedPref.getBoolean(key, false)
        }
        @JvmStatic
        fun substituteTypeParameters(
            typeParameters: List<TypeParameterDescriptor>,
            substitution: TypeSubstitution,
            substitutingDescriptor: DeclarationDescriptor,
            result: MutableList<TypeParameterDescriptor>,
            changedAny: BooleanArray?
        ): TypeSubstitutor? {
            // Maps each old parameter's constructor to the default type of its copy.
            val substitutionMap = HashMap<TypeConstructor, TypeProjectionImpl>()
            // Pairs old and new descriptors so the second loop can find each copy.
            val typeParameterMap = HashMap<TypeParameterDescriptor, AbstractTypeParameterDescriptor>()
            var i = 0
            for (typeParameter in typeParameters) {
                // Copies keep annotations, reification, variance, name and source, with i as the
                // new index; parameters T, U become copies at indices 0 and 1.
                val newTypeParameter = TypeParameterDescriptorImpl.createForFurtherModification(
                    substitutingDescriptor,
                    typeParameter.getAnnotations(),
                    typeParameter.isReified(),
                    typeParameter.getVariance(),
                    typeParameter.getName(),
                    i,
                    typeParameter.getSource(),
                    typeParameter.getStorageManager()
                )

                substitutionMap.put(typeParameter.getTypeConstructor(), TypeProjectionImpl(newTypeParameter.getDefaultType()))
                typeParameterMap.put(typeParameter, newTypeParameter)
                // result is filled in order before any bound is set, so on a null return it
                // already holds the copies.
                result.add(newTypeParameter)
                ++i
            }
            val substitutorByMap: TypeSubstitution = TypeConstructorSubstitution.createByConstructorsMap(substitutionMap)
            // Combines the given substitution with the map that swaps old parameters for their
            // copies.
            val substitutor = TypeSubstitutor.createChainedSubstitutor(substitution, substitutorByMap)
            // Same combination but with the non-approximating form of the given substitution.
            val substitutorForUpperBounds: TypeSubstitutor = TypeSubstitutor.createChainedSubstitutor(substitution.replaceWithNonApproximating(), substitutorByMap)
            for (typeParameter in typeParameters) {
                val newTypeParameter = typeParameterMap.get(typeParameter) as TypeParameterDescriptorImpl


                for (upperBound in typeParameter.getUpperBounds()) {
                    val upperBoundClassifier = upperBound.getConstructor().getDeclarationDescriptor()
                    val substitutorToUse: TypeSubstitutor
                    // A bound that is a type parameter with recursive bounds, such as T :
                    // Comparable<T>, uses the plain substitutor; every other bound uses the
                    // non-approximating one.
                    substitutorToUse = if (upperBoundClassifier is TypeParameterDescriptor && TypeUtilsKt.hasTypeParameterRecursiveBounds(upperBoundClassifier, null, null)) {
                        substitutor
                    } else {
                        substitutorForUpperBounds
                    }

                    val substitutedUpperBound = substitutorToUse.substitute(upperBound, Variance.OUT_VARIANCE)
                    if (substitutedUpperBound == null) {
                        // Stops at the first failing bound, leaving later copies without bounds
                        // and not initialised.
                        return null
                    }

                    // Identity comparison: changedAny[0] is set only when a different object came
                    // back, and is never reset to false.
                    if (substitutedUpperBound !== upperBound && changedAny != null) {
                        changedAny[0] = true
                    }

                    newTypeParameter.addUpperBound(substitutedUpperBound)
                }

                // Must follow all addUpperBound calls for this copy.
                newTypeParameter.setInitialized()
            }

            // Returns the substitutor without the non-approximating change.
            return substitutor
        }
    }
}
