/*
 * Groups unrelated static helpers in one singleton that also serves as a rewarded-ad listener
 * whose reward callback does nothing. The Bundle helpers read a typed value with a fallback
 * default, and write any value under the single key "value". filter and reduce run a zzai callback
 * over a zzae array inside a zzg environment. Each present element is passed with its index as a
 * zzah number and with the array itself. The trace helpers wrap android.os.Trace behind a
 * zzbar.zza threshold, and translation maps known Chinese message texts to string resources when
 * the country code isn't "zh".
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package com.raltalia.xiaoyi

import android.content.Context
import android.os.Bundle
import android.os.Trace
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.internal.ads.zzbar
import com.google.android.gms.internal.ads.zzfet
import com.google.android.gms.internal.measurement.zzae
import com.google.android.gms.internal.measurement.zzag
import com.google.android.gms.internal.measurement.zzah
import com.google.android.gms.internal.measurement.zzai
import com.google.android.gms.internal.measurement.zzap
import com.google.android.gms.internal.measurement.zzg
import com.google.android.gms.internal.measurement.zzh
import java.util.Arrays
import kotlin.reflect.jvm.internal.calls.Caller

object message_en : OnUserEarnedRewardListener {

    @JvmField
    val internalAds = zzfet()

    @JvmStatic
    fun getBundleValue(bundle: Bundle, key: String, clazz: Class<*>, defaultValue: Any?): Any? {
        // A missing key and a key mapped to null both yield defaultValue, and the default itself
        // is never type-checked.
        val value = bundle.get(key)
        if (value == null) return defaultValue
        // check throws IllegalStateException with the formatted text when the stored type is
        // neither clazz nor a subtype of it. For example, a boxed Long passes for java.lang.Long
        // but fails for the primitive long class, since long.class.isAssignableFrom(Long.class) is
        // false.
        check(clazz.isAssignableFrom(value.javaClass)) {
            String.format(
                "Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
                key, clazz.canonicalName, value.javaClass.canonicalName
            )
        }
        return value
    }

    @JvmStatic
    fun putBundleValue(bundle: Bundle, value: Any) {
        // Every value goes under the same key "value" and overwrites any earlier one. Only Long
        // and Double keep a numeric type, so an Int 5 is stored as the String "5" and reads back
        // only as a String.
        when(value) {
            is Long -> bundle.putLong("value", value)
            is Double -> bundle.putDouble("value", value)
            else -> bundle.putString("value", value.toString())
        }
    }

    // Keeps the elements the callback accepts; stops at the first result equal to breakOn.
    @JvmStatic
    fun filter(array: zzae, environment: zzg, callback: zzai, breakOn: Boolean?, keepOnly: Boolean?): zzae{
        var filtered = zzae()
        // Each item from zzk() is cast to Int and used as an index. Indices for which zzs is false
        // are skipped without calling the callback.
        for (i in array.zzk()) {
            val num = i as Int
            if (array.zzs(num)) {
                val result = callback.zza(
                    environment,
                    listOf<zzap>(
                        array.zze(num),
                        zzah(num.toDouble()),
                        array
                    )
                )
                // A result whose zzg() equals breakOn ends the scan at once and returns what was
                // collected before it, without storing that result.
                if (!result.zzg().equals(breakOn)) {
                    if (keepOnly == null || result.zzg().equals(keepOnly)) {
                        // Stores the callback's result, not the element, at the same index num.
                        // The output therefore keeps source positions and can have gaps where
                        // entries were dropped.
                        filtered.zzq(num, result)
                    }
                } else {
                    return filtered;
                }
            }
        }
        return filtered
    }

    // Folds the array with the callback, from the start when forward is true, else from the end.
    @JvmStatic
    fun reduce(array: zzae, environment: zzg, list: List<zzap?>, forward: Boolean): zzap?{
        zzh.zzi("reduce", 1, list)
        zzh.zzj("reduce", 2, list)
        // list[0] is resolved through environment.zzb and must be a zzai; otherwise the
        // IllegalArgumentException at the end is thrown.
        val callback: zzap = environment.zzb(list.get(0))
        if (callback is zzai) {
            var accumulator: zzap?
            var i: Int
            var step: Int = -1
            var end: Int
            // A second argument becomes the initial accumulator. Without one, an empty array
            // fails; otherwise accumulator stays null, so the first visited element seeds it.
            if (list.size == 2) {
                accumulator = environment.zzb(list.get(1))
                if (accumulator is zzag) {
                    throw IllegalArgumentException("Failed to parse initial value")
                }
            } else if (array.zzc() == 0) {
                throw IllegalStateException("Empty array with no initial value error")
            } else {
                 accumulator = null;
            }
            // Forward walks from 0 up to zzc()-1 with step 1. Backward walks from zzc()-1 down to
            // 0 with the initial step of -1.
            if (forward) {
                i = 0
            } else {
                i = array.zzc() - 1
            }
            if (forward) {
                end = array.zzc() - 1
            } else {
                end = 0
            }
            if (forward) {
                step = 1
            }
            // Seeding takes the element at the start index and advances once. For example, going
            // forward over three elements, the callback then sees only indices 1 and 2.
            if (accumulator == null) {
                accumulator = array.zze(i)
                i += step
            }
            // (end - i) * step stays non-negative until i passes end in the walking direction.
            // Backward over three elements, it gives 2, 1 and 0 at i = 2, 1, 0 and -1 at i = -1.
            // For an empty array with an initial value, the first product is -1 in both
            // directions, so the initial value is returned unchanged.
            while ((end - i) * step >= 0) {
                if (array.zzs(i)) {
                    // Each call receives the accumulator, the element, the index as a zzah double
                    // and the whole array, and its result becomes the next accumulator. A zzag
                    // result aborts with IllegalStateException.
                    accumulator = callback.zza(
                        environment,
                        Arrays.asList(accumulator, array.zze(i), zzah(i.toDouble()), array)
                    )
                    if (accumulator is zzag) {
                        throw IllegalStateException("Reduce operation failed")
                    }
                }
                i += step
            }
            return accumulator
        }
        throw IllegalArgumentException("Callback should be a method")
    }

    @JvmStatic
    fun beginTraceSection(str: String){
        // A section is begun only when zzbar.zza is at least 18, and endTraceSection applies the
        // same test. Begin and end calls therefore stay paired as long as that value doesn't
        // change between them.
        if (zzbar.zza >= 18) {
           Trace.beginSection(str)
        }
    }

    @JvmStatic
    fun endTraceSection(){
        // Trace.endSection closes the most recent section opened on the calling thread, so it must
        // run on the same thread that called beginTraceSection.
        if (zzbar.zza >= 18) {
            Trace.endSection()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @get:JvmStatic
    val Caller<*>.arity
        get() = parameterTypes.size

    /**
     * Stores owner as the view's tag under R.id.view_tree_view_model_store_owner, replacing any
     * earlier tag under that id.
     */
    @JvmStatic
    fun View.set(owner: ViewModelStoreOwner) =
        setTag(R.id.view_tree_view_model_store_owner, owner)

    // Rewards need no handling here.
    override fun onUserEarnedReward(item: RewardItem) {

    }

    //本地化语言包
    fun translation(context: Context, message: String): String{
        // Starts as the input, so any message without an exact match comes back unchanged. So does
        // any call made while getCountryZipCode() returns "zh".
        var translated = message
        if(APKVersionCodeUtils.getCountryZipCode() != "zh"){
            // Matching is exact string equality, so punctuation must match too. The first key uses
            // an ASCII comma where many others use full-width ones, and a message that differs
            // only in that comma is not translated.
            when(message){
                "请求太频繁,请过段时间再试" -> {
                    translated = context.getString(R.string.tips116)
                }
                "验证码已发送" -> {
                    translated = context.getString(R.string.tips66)
                }
                "系统维护，暂停注册" -> {
                    translated = context.getString(R.string.tips35)
                }
                "请输入用户名" -> {
                    translated = context.getString(R.string.tips36)
                }
                "请输入用户名和密码" -> {
                    translated = context.getString(R.string.tips58)
                }
                "请输入密码" -> {
                    translated = context.getString(R.string.tips37)
                }
                "请填入邮箱" -> {
                    translated = context.getString(R.string.tips63)
                }
                "请输入验证码" -> {
                    translated = context.getString(R.string.tips38)
                }
                "两次输入密码不一致，请重新输入" -> {
                    translated = context.getString(R.string.tips39)
                }
                "用户名必须是合法邮箱，请重新输入" -> {
                    translated = context.getString(R.string.tips40)
                }
                "邮箱含有敏感词，请重新输入" -> {
                    translated = context.getString(R.string.tips41)
                }
                "系统已开启防刷机制，请勿频繁注册" -> {
                    translated = context.getString(R.string.tips42)
                }
                "用户名已存在，请更换用户名" -> {
                    translated = context.getString(R.string.tips43)
                }
                "用户已满，请联系管理员" -> {
                    translated = context.getString(R.string.tips44)
                }
                "验证码不合法，可能已过期，请重试" -> {
                    translated = context.getString(R.string.tips45)
                }
                "注册失败，请联系管理员" -> {
                    translated = context.getString(R.string.tips46)
                }
                "注册成功,请查看您的邮件" -> {
                    translated = context.getString(R.string.tips47)
                }
                "账号不存在或已被禁用" -> {
                    translated = context.getString(R.string.tips59)
                }
                "系统已开启防刷机制，请勿频繁请求" -> {
                    translated = context.getString(R.string.tips65)
                }
                "用户名或密码错误" -> {
                    translated = context.getString(R.string.tips60)
                }
                "登录失败" -> {
                    translated = context.getString(R.string.tips62)
                }
                "账号不存在，请重试" -> {
                    translated = context.getString(R.string.tips53)
                }
                "注册成功" -> {
                    translated = context.getString(R.string.tips48)
                }
                "密码不能为空" -> {
                    translated = context.getString(R.string.tips51)
                }
                "新旧密码一样，请重新输入" -> {
                    translated = context.getString(R.string.tips56)
                }
                "绑定失败" -> {
                    translated = context.getString(R.string.tips50)
                }
                "同一个账号24小时内只能重设密码" -> {
                    translated = context.getString(R.string.tips54)
                }
                "邮箱地址不合法，请重新输入" -> {
                    translated = context.getString(R.string.tips64)
                }
                "重设密码失败" -> {
                    translated = context.getString(R.string.tips57)
                }
                "绑定成功" -> {
                    translated = context.getString(R.string.tips49)
                }
                "系统未开启重置密码功能，请联系管理员" -> {
                    translated = context.getString(R.string.tips52)
                }
                "登录成功" -> {
                    translated = context.getString(R.string.tips61)
                }
                "积分不足" -> {
                    // Point amounts and day counts are part of the literal keys, so only the
                    // listed figures are translated, and any other amount returns the source text.
                    translated = context.getString(R.string.tips92)
                }
                "再接再厉" -> {
                    translated = context.getString(R.string.tips93)
                }
                "谢谢你的支持，送给你 300积分" -> {
                    translated = context.getString(R.string.tips132)
                }
                "恭喜您成功获取 20积分" -> {
                    translated = context.getString(R.string.tips112)
                }
                "恭喜您成功解锁 1天" -> {
                    translated = context.getString(R.string.tips111)
                }
                "积分获取失败，每天最多请求1次" -> {
                    translated = context.getString(R.string.tips153)
                }
                "恭喜您成功获取 10积分" -> {
                    translated = context.getString(R.string.tips107)
                }
                "恭喜您成功获取 300积分" -> {
                    translated = context.getString(R.string.tips117)
                }
                "积分获取失败，每天最多请求5次" -> {
                    translated = context.getString(R.string.tips104)
                }
                "恭喜您成功获取 30积分" -> {
                    translated = context.getString(R.string.tips106)
                }
                "恭喜您成功解锁 3天" -> {
                    translated = context.getString(R.string.tips108)
                }
                "恭喜您成功获取 3000积分" -> {
                    translated = context.getString(R.string.tips119)
                }
                "恭喜您成功获取 700积分" -> {
                    translated = context.getString(R.string.tips118)
                }
                "已经签到过了，明天再来吧" -> {
                    translated = context.getString(R.string.tips101)
                }
                "恭喜您成功解锁 30天" -> {
                    translated = context.getString(R.string.tips110)
                }
                "恭喜您成功获取 15积分" -> {
                    translated = context.getString(R.string.tips120)
                }
                "系统未开启签到功能" -> {
                    translated = context.getString(R.string.tips100)
                }
                "签到成功，系统送您 20积分" -> {
                    translated = context.getString(R.string.tips103)
                }
                "恭喜您成功解锁 7天" -> {
                    translated = context.getString(R.string.tips109)
                }
                "恭喜您成功获取 100积分" -> {
                    translated = context.getString(R.string.tips114)
                }
                "签到失败，系统异常" -> {
                    translated = context.getString(R.string.tips102)
                }
                "账号已被禁用" -> {
                    translated = context.getString(R.string.tips55)
                }
                "积分获取失败，系统异常" -> {
                    translated = context.getString(R.string.tips105)
                }
            }
        }
        return translated
    }
}
