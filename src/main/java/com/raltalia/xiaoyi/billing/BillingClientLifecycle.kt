/*
 * Keeps one Google Play Billing connection for the app and publishes its results as LiveData.
 * create() builds the client and connects, and destroy() ends the connection. Once setup reports
 * OK, it queries SKU details for both SKU lists and the purchases the account holds. SKU details
 * collect in skuDetailsMap and go out as a copy; held purchases go to purchases, and a buy goes to
 * both purchases and purchaseUpdateEvent. Callers buy with launchBillingFlow and then acknowledge
 * or consume by purchase token.
 */
package com.raltalia.xiaoyi.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.raltalia.xiaoyi.ui.SingleLiveEvent

/**
 * The app's one Google Play Billing connection (AngApplication.billingClientLifecycle), following
 * the lifecycle of the screens that register it. Without Google Play the library answers
 * BILLING_UNAVAILABLE / SERVICE_DISCONNECTED: no SKU details, no purchases, no flow.
 */
class BillingClientLifecycle(private val app: Application) : LifecycleObserver, PurchasesUpdatedListener,
    BillingClientStateListener, SkuDetailsResponseListener {

    companion object {
        private const val TAG = "BillingLifecycle"
        /**
         * Volatile, so a write from one thread is seen by the others.
         */
        @Volatile
        var INSTANCE: BillingClientLifecycle? = null
        /**
         * SUBS_SKUS are queried as subscriptions and INAPP_SKUS as one-time products, both in
         * onBillingSetupFinished.
         */
        val SUBS_SKUS = listOf("1_week", "1_month", "1_year")
        val INAPP_SKUS = listOf("donate_001", "donate_002", "donate_003", "donate_004", "a_month")
    }

    /** Purchases of one update (a buy), delivered once. */
    val purchaseUpdateEvent = SingleLiveEvent<List<Purchase>>()

    /** Purchases the account holds (subscriptions and in-app). */
    val purchases = MutableLiveData<MutableList<Purchase>>()

    /** SKU details by SKU id, once Google Play has answered. */
    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()
    /**
     * Collects the answers of both queries; it is only read or written under its own lock.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()

    lateinit var billingClient: BillingClient

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        // The library requires enablePendingPurchases before build(); purchase updates of this
        // client come to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build()
        if (!billingClient.isReady) billingClient.startConnection(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // create must have run first, since billingClient is lateinit and reading it earlier
        // throws.
        if (billingClient.isReady) billingClient.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "setup: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // A failed setup queries nothing and leaves all LiveData unset;
        // onBillingServiceDisconnected only logs.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        querySkuDetails(BillingClient.SkuType.SUBS, SUBS_SKUS)
        querySkuDetails(BillingClient.SkuType.INAPP, INAPP_SKUS)
        // INAPP is asked only after SUBS answers, so one combined list is posted; the result codes
        // of both calls are ignored.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, subs ->
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, inapp ->
                purchases.postValue((subs + inapp).toMutableList())
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "disconnected")
    }

    private fun querySkuDetails(type: String, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
        billingClient.querySkuDetailsAsync(params, this)
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null) return
        // The two queries may answer on different threads; the lock keeps them apart, and posting
        // a copy keeps observers off the live map. For example, SUBS answering with 3 SKUs and
        // INAPP with 5 posts maps of 3 and then 8 entries.
        synchronized(skuDetailsMap) {
            skuDetailsList.forEach { skuDetailsMap[it.sku] = it }
            skusWithSkuDetails.postValue(HashMap(skuDetailsMap))
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        Log.d(TAG, "purchases updated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || list == null) return
        // purchases is replaced by this update's list alone, not merged with the purchases already
        // held.
        purchases.postValue(list)
        purchaseUpdateEvent.postValue(list)
    }

    /** Launches Google Play's purchase screen; returns the library's response code. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        return billingClient.launchBillingFlow(activity, params).responseCode
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // Only the result is logged; callers learn nothing of a failure.
        billingClient.acknowledgePurchase(params) { result ->
            Log.d(TAG, "acknowledge: ${result.responseCode} ${result.debugMessage}")
        }
    }

    fun consumerAsync(purchaseToken: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // Consuming lets the same in-app item be bought again; the result is only logged.
        billingClient.consumeAsync(params) { result, _ ->
            Log.d(TAG, "consume: ${result.responseCode} ${result.debugMessage}")
        }
    }
}
