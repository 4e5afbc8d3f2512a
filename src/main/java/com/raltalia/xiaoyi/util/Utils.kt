package com.raltalia.xiaoyi.util

import android.content.Context

object Utils {
    /**
     * Reads a whole file from the app's assets as UTF-8 text.
     */
    fun readTextFromAssets(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }
}
