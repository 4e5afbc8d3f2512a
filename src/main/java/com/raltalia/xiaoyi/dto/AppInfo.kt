/*
 * Holds one installed app's name, package, icon, system flag, selection.
 */
package com.raltalia.xiaoyi.dto

import android.graphics.drawable.Drawable

data class AppInfo(
    val appName: String,
    val packageName: String,
    val appIcon: Drawable,
    val isSystemApp: Boolean,
    var isSelected: Int,
)
