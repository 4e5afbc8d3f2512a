/*
 * Opens the store's subscription management page through a view intent each time a value is
 * observed, using the SKU-specific page for a non-null string and the general list otherwise.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.net.Uri

import androidx.lifecycle.Observer

class ManageSubscriptionsObserver(private val activity: VIPActivity) : Observer<String> {
    override fun onChanged(it: String?) {
        // For a non-null value such as "1_year", the format string fills sku with that value and
        // package with this app's own package name.
        val url = if (it == null) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s".format(
                it,
                activity.packageName
            )
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        activity.startActivity(intent)
    }
}
