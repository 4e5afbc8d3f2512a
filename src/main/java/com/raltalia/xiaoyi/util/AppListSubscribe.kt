/*
 * Emits, through an RxJava OnSubscribe, the app list to display: the cached Userinfo.apps when it
 * is set, otherwise a fresh list of installed packages that request INTERNET (plus "android"),
 * minus names in the stored per-app bypass set. Each kept package becomes an AppInfo with label,
 * icon and system flag.
 */
package com.raltalia.xiaoyi.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.raltalia.xiaoyi.Userinfo
import com.raltalia.xiaoyi.dto.AppInfo
import com.raltalia.xiaoyi.util.AppManagerUtil.hasInternetPermission
import rx.Observable
import rx.Subscriber

class AppListSubscribe(private val context: Context) : Observable.OnSubscribe<Any> {
    override fun call(subscriber: Subscriber<in Any>) {
        var list = Userinfo.apps

        // Rebuild only when nothing is cached; BypassSetSubscribe fills Userinfo.apps.
        if (list == null){
            val blacklist =
                AppManagerUtil.settingsStorage?.decodeStringSet("pref_per_app_bypass_set", null)
            val pm = context.packageManager
            val packages =
                AppManagerUtil.packages(context)
            list = ArrayList()
            for (pkg in packages) {
                if (pkg.hasInternetPermission || pkg.packageName == "android") {
                    if (blacklist == null || !blacklist.contains(pkg.packageName)) {
                        val applicationInfo = pkg.applicationInfo

                        val appName = applicationInfo.loadLabel(pm).toString()
                        val appIcon = applicationInfo.loadIcon(pm)
                        // Parsed as (flags and FLAG_SYSTEM) > 0, since infix "and" binds tighter
                        // than ">".
                        val isSystemApp = applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0

                        list.add(AppInfo(appName,pkg.packageName,appIcon,isSystemApp,0))
                    }
                }
            }
        }

        // A single onNext carries the whole list typed as Any.
        subscriber.onNext(list)
    }
}
