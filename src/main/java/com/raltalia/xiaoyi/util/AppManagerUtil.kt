/*
 * Shared package helpers: a lazily opened "SETTING" MMKV store, a synchronized installed-package
 * query, and an INTERNET-permission check on PackageInfo.
 */
package com.raltalia.xiaoyi.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.tencent.mmkv.MMKV

object AppManagerUtil {

    val settingsStorage by lazy { MMKV.mmkvWithID("SETTING") }


    @Synchronized
    fun packages(context: Context): List<PackageInfo> {
        // GET_PERMISSIONS fills requestedPermissions; without it every hasInternetPermission check
        // returns false.
        val flags = PackageManager.GET_PERMISSIONS
        val packageManager = context.packageManager
        return packageManager.getInstalledPackages(flags)
    }

    val PackageInfo.hasInternetPermission
        get() = this.requestedPermissions?.any {
            it == Manifest.permission.INTERNET
        } ?: false


}
