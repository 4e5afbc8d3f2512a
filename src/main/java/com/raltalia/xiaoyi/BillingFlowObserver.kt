/*
 * Forwards each non-null BillingFlowParams it observes to the activity's billing client, which
 * launches the purchase flow on that activity.
 */
package com.raltalia.xiaoyi

import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingFlowParams

class BillingFlowObserver(private val activity: VIPActivity) : Observer<BillingFlowParams> {
    override fun onChanged(it: BillingFlowParams?) {
        // A null value or a null billingClientLifecycle skips the launch silently.
        it?.let { flowParams -> activity.billingClientLifecycle?.launchBillingFlow(activity, flowParams) }
    }
}
