/*
 * Reads the app's own version details from the package manager and decides whether the device
 * looks to be outside mainland China. The region check combines three signals: a stored country
 * setting, the SIM's country code prefix and the default locale's language. Both version helpers
 * catch lookup errors and return 0 instead of throwing.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

import com.tencent.mmkv.MMKV

import java.util.Locale

//得到本机版本号
object APKVersionCodeUtils {


    //1.得到VersionCode
    fun getVersionCode(ctx: Context): Int {
        // 获取packagemanager的实例

        var versionCode: Int = 0

        try {
            val packageManager = ctx.packageManager
            // getPackageName()是当前应用的包名
            val packInfo = packageManager.getPackageInfo(ctx.packageName, 0)
            // From API 28 the long version code replaces the deprecated int field; toInt keeps
            // only its low 32 bits, which drops any major-version part a long code carries.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packInfo.longVersionCode.toInt()
            }else{
                packInfo.versionCode
            }
        } catch (e: Exception) {
            // Any caught failure leaves the result at 0.
            e.printStackTrace()
        }
        return versionCode
    }




    //2.得到VersionName
    fun getVerName(context: Context): Int {
        var verName = ""
        var versionName: Int =0
        try {
            verName =
                context.packageManager.getPackageInfo(
                    context.packageName, 0
                ).versionName
                // The version name is parsed as a whole number, so a name "12" yields 12; the
                // method returns that number rather than the name string, and 0 when the package
                // lookup fails.
                versionName =verName.toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    //判断是否是大陆
    val settingsStorage:MMKV? by lazy{
        // Opened once, on first access; isNotChina reads its "country" key.
        MMKV.mmkvWithID("SETTING")
    }

    // 取SIM运营商代码的前三位(MCC)
    fun getOperatorName(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // simOperator is the MCC followed by the MNC, so "46000" gives "460"; values shorter
            // than three characters fall through to an empty string.
            val number = tm.simOperator
            if (number.length >= 3) {
                return number.substring(0, 3)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun isNotChina(context: Context):Boolean {
        val country=APKVersionCodeUtils.settingsStorage?.decodeString("country","")?:""
       val net_country= getOperatorName(context)
        val cc=APKVersionCodeUtils.getCountryZipCode().toString()

       // Returns true only when none of the signals points to China: a SIM prefix "460", language
       // "zh" or a stored country "CN" each make it false.
       return !net_country.equals("460") && !cc.equals("zh") &&!country.equals("CN")
    }
    fun getCountryZipCode(): String {
        // Returns a language code rather than a country, such as "zh"; isNotChina and
        // AboutActivity compare it with "zh".
        return Locale.getDefault().getLanguage()
    }

}
