/*
 * Application subclass that publishes itself through AppConfig.app, records the current version
 * code in its default-named preferences, initialises MMKV and enables vector resources, and lazily
 * shares a single billing lifecycle.
 */
package com.raltalia.xiaoyi

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import com.tencent.mmkv.MMKV

class AngApplication : MultiDexApplication() {
    /**
     * Shared billing lifecycle, created on first access.
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.INSTANCE ?: synchronized(BillingClientLifecycle.Companion) {
            // The second null check inside the lock stops two racing threads from both
            // constructing an instance.
            BillingClientLifecycle.INSTANCE ?: BillingClientLifecycle(this).also { BillingClientLifecycle.INSTANCE = it }
        }

    override fun onCreate() {
        super.onCreate()

        // Set first so that AppConfig's preference helpers can reach a context.
        AppConfig.app = this

        // Remember the version code this install last ran with
        val prefs = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        if (prefs.getInt("pref_last_version", 0) != 4000348) {
            prefs.edit().putInt("pref_last_version", 4000348).apply()
        }
        MMKV.initialize(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
