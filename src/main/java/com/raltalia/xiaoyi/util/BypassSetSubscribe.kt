/*
 * Reads package names from the asset bypass_packagename.txt, one per line, then walks installed
 * packages that request INTERNET or are "android". Those not listed and whose names contain
 * neither "xunlei" nor "torrent" become AppInfo entries, cached in Userinfo.apps. The others are
 * gathered into a set that is emitted instead. On any exception an empty set is emitted and the
 * cache is left as it was.
 */
package com.raltalia.xiaoyi.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.raltalia.xiaoyi.Userinfo
import com.raltalia.xiaoyi.dto.AppInfo
import com.raltalia.xiaoyi.util.AppManagerUtil.hasInternetPermission
import rx.Observable
import rx.Subscriber

class BypassSetSubscribe(private val context: Context) : Observable.OnSubscribe<Any> {
    override fun call(subscriber: Subscriber<in Any>) {
        var hashSet :HashSet<String>
        try {
            // Blank lines, such as one after a trailing newline, become an empty-string entry that
            // matches no package.
            hashSet = Utils.readTextFromAssets(context, "bypass_packagename.txt").lines().toHashSet()
            val pm = context.packageManager
            val packages = AppManagerUtil.packages(context)
            val list = ArrayList<Any?>()
            val ignoresSet = HashSet<String>()
            for (pkg in packages) {
                if (pkg.hasInternetPermission || pkg.packageName == "android") {
                    if (!hashSet.contains(pkg.packageName) && !pkg.packageName.contains("xunlei") && !pkg.packageName.contains("torrent")) {
                        val applicationInfo = pkg.applicationInfo

                        val appName = applicationInfo.loadLabel(pm).toString()
                        val appIcon = applicationInfo.loadIcon(pm)
                        val isSystemApp = applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0

                        list.add(AppInfo(appName,pkg.packageName,appIcon,isSystemApp,0))
                    }else{
                        ignoresSet.add(pkg.packageName)
                    }
                }
            }
            // The emitted set holds only installed packages that were excluded, not the whole
            // asset list.
            hashSet =ignoresSet
            Userinfo.apps = list
        } catch (e: Exception) {
           // Nothing is excluded on failure, so subscribers still receive a set.
           hashSet = HashSet()
           e.printStackTrace()
        }

        subscriber.onNext(hashSet)
    }
}
