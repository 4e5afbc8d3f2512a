/*
 * Gives each billing test its own BackendServer, points Userinfo at it, clears the
 * BillingClientLifecycle singleton, and builds Purchase and SkuDetails objects from JSON. A test
 * registers an account, opens a screen, calls recordingClient to swap the singleton's
 * billingClient, and then calls deliver to push purchases through onPurchasesUpdated. Both of the
 * last two dereference INSTANCE with !!, so something must have created the singleton first. idle
 * and waitUntil run queued main-looper work so that callbacks posted there have happened before
 * assertions read the results.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.*
import com.raltalia.backend.BackendServer
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Backend stand-in per test, a fresh billing singleton, and purchases made by test code. */
abstract class BillingTestBase {
    /**
     * Assigned in startBackend before every test and stopped in stopBackend after it.
     */
    lateinit var server: BackendServer
    /**
     * One OK result shared by every RecordingClient answer and by the purchases passed to deliver.
     */
    val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    @Before fun startBackend() {
        // Clearing the singleton makes the next user of billing build a new one, so a previous
        // test's client and SKU state don't carry over.
        BillingClientLifecycle.INSTANCE = null
        server = BackendServer().start()
        // Every backend call the app makes goes to this test's server, and label "0" starts each
        // test as a non-VIP account.
        Userinfo.api_url = server.url
        Userinfo.label = "0"
    }

    @After fun stopBackend() = server.stop()

    /** A UUID-style account on the backend (password = name), saved as this device's account. */
    fun register(name: String) {
        server.answer("addusers", mapOf("username" to name))
        AppConfig.SetString("username", name)
        AppConfig.SetString("password", name)
    }

    /**
     * Builds a Purchase from order JSON and a signature string; for example purchase("a_month",
     * "m1") has productId a_month and purchaseToken m1, which RecordingClient later logs as ack:m1
     * or consume:m1.
     */
    fun purchase(sku: String, token: String, acknowledged: Boolean = false, account: String = "") = Purchase(
        """{"orderId":"GPA.$token","packageName":"com.raltalia.xiaoyi","productId":"$sku","purchaseTime":1,"purchaseState":0,""" +
            """"purchaseToken":"$token","acknowledged":$acknowledged,"obfuscatedAccountId":"$account"}""", "sig")

    /**
     * Only the id, type and price vary, which is enough for a test to set the product that a
     * billing flow is launched for.
     */
    fun sku(id: String, type: String, price: String) =
        SkuDetails("""{"productId":"$id","type":"$type","price":"$price","price_amount_micros":1990000,"price_currency_code":"USD","title":"$id"}""")

    /** Feeds purchases through the library's update callback, as Google Play would after a buy. */
    fun deliver(vararg p: Purchase) {
        // The idle afterwards runs main-thread work that the purchase handler posted before the
        // test checks calls or toasts.
        BillingClientLifecycle.INSTANCE!!.onPurchasesUpdated(ok, p.toMutableList())
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(cond: () -> Boolean) {
        // Polls for up to ten seconds, pumping the main looper every 20 ms so replies from backend
        // calls posted back to it can land; the final assertTrue fails the test if cond is still
        // false at the deadline.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(cond())
    }

    /** Puts a recording client in place of the real (unconnected) one. */
    fun recordingClient() = RecordingClient().also { BillingClientLifecycle.INSTANCE!!.billingClient = it }

    /** Records what the billing code asks of Google Play and answers OK. */
    inner class RecordingClient : BillingClient() {
        /**
         * An ordered log of entries such as flow:sku, ack:token or consume:token; tests compare it
         * to an exact list, so an extra or a missing call fails them.
         */
        val calls = ArrayList<String>()
        /**
         * Reports connected, ready and every feature supported, so the billing code goes straight
         * to its requests.
         */
        override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
        override fun isReady() = true
        override fun isFeatureSupported(f: String) = ok
        override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult {
            calls += "flow:" + p.zzj()[0].sku // zzj(): the params' SkuDetails list
            return ok
        }
        /**
         * No owned purchases are ever reported back, so the only purchases handled are the ones
         * given through deliver.
         */
        override fun queryPurchases(t: String) = Purchase.PurchasesResult(ok, emptyList())
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {
            calls += "ack:" + p.purchaseToken
            // The listener is called on the calling thread before acknowledgePurchase returns.
            l.onAcknowledgePurchaseResponse(ok)
        }
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {
            calls += "consume:" + p.purchaseToken
            // The consume listener is likewise answered at once, with the same token that was
            // passed in.
            l.onConsumeResponse(ok, p.purchaseToken)
        }
        /**
         * The remaining calls do nothing and never call their listeners, so code waiting on SKU
         * details or a connection gets no reply; tests set skusWithSkuDetails directly instead.
         */
        override fun endConnection() {}
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) {}
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) {}
        override fun startConnection(l: BillingClientStateListener) {}
    }
}
