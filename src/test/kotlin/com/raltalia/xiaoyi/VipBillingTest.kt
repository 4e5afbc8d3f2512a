/*
 * Robolectric tests of VIPActivity's plan tiles and buy button, built on helpers inherited from
 * BillingTestBase. A test opens the screen, clicks tiles to change play and the highlighted
 * background, and then feeds SKU details and purchases through BillingClientLifecycle.INSTANCE.
 * After a buy click it checks the outcome in several places: started intents, toasts, the calls
 * recorded by the billing client, the "vip_info" preferences, Userinfo.label, and the stored
 * username and password.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipBillingTest : BillingTestBase() {

    private fun open(): VIPActivity = Robolectric.buildActivity(VIPActivity::class.java).setup().get()

    /**
     * Every click is followed by idle() before any assertion reads the screen.
     */
    private fun VIPActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /**
     * A tile counts as highlighted only when its background was inflated from
     * R.drawable.textview_style; a tile with no background reads false.
     */
    private fun VIPActivity.highlighted() = listOf(R.id.relative1, R.id.relative2, R.id.relative3)
        .map { findViewById<View>(it).background?.let { d -> shadowOf(d).createdFromResId } == R.drawable.textview_style }

    @Test fun planChoiceHighlightsOneTile() {
        val vip = open()
        // The first tile starts out highlighted, before any click.
        assertEquals(listOf(true, false, false), vip.highlighted())
        vip.click(R.id.relative3)
        assertEquals("1_year", vip.play)
        assertEquals(listOf(false, false, true), vip.highlighted())
        vip.click(R.id.relative2)
        assertEquals("1_month", vip.play)
        assertEquals(listOf(false, true, false), vip.highlighted())
        // The chosen tile's texts turn blue, the others' do not.
        val blue = vip.resources.getColor(R.color.blue_1)
        // Of textView23 to textView31, only textView26 to textView28 may have the blue colour
        // while relative2 is chosen.
        assertEquals((23..31).map { it in 26..28 }, (23..31).map {
            vip.findViewById<android.widget.TextView>(vip.resources.getIdentifier("textView$it", "id", vip.packageName)).currentTextColor == blue
        })
    }

    @Test fun buyWithoutGooglePlayChangesNothing() {
        val vip = open()
        val billing = BillingClientLifecycle.INSTANCE!!
        // The library found no Play Store: not connected, no SKU details, nothing held.
        assertFalse(billing.billingClient.isReady)
        assertNull(billing.skusWithSkuDetails.value)
        vip.click(R.id.buy)
        // With label "0" and no connection, the buy click shows no toast.
        assertNull(ShadowToast.getLatestToast())
        Userinfo.label = "1"
        vip.click(R.id.buy)
        assertEquals(vip.getString(R.string.already_VIP), ShadowToast.getTextOfLatestToast())
        // Neither buy click started an activity or stored vip_time.
        assertNull(shadowOf(vip).nextStartedActivity)
        assertFalse(vip.getSharedPreferences("vip_info", 0).contains("vip_time"))
    }

    @Test fun buyRules() {
        register("u1")
        val vip = open()
        val client = recordingClient()
        val billing = BillingClientLifecycle.INSTANCE!!
        // The SKU details are keyed by product id. The middle tile's price below, "$4.99", comes
        // from the "1_month" entry.
        billing.skusWithSkuDetails.value = mapOf("1_week" to sku("1_week", "subs", "$1.99"),
            "1_month" to sku("1_month", "subs", "$4.99"), "1_year" to sku("1_year", "subs", "$29.99"))
        idle()
        assertEquals("$4.99", vip.findViewById<TextView>(R.id.plan_price_2).text.toString())
        // An already-held plan opens its subscriptions page instead of a flow.
        billing.purchases.value = mutableListOf(purchase("1_week", "w1"))
        vip.click(R.id.buy)
        val page = shadowOf(vip).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The URL names the held SKU and the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=1_week&package=com.raltalia.xiaoyi", page.dataString)
        vip.click(R.id.relative2)
        Userinfo.label = "1"
        vip.click(R.id.buy)
        // With label "1", the buy click for the chosen 1_month plan reaches no billing client
        // call.
        assertEquals(emptyList<String>(), client.calls)
        Userinfo.label = "0"
        vip.click(R.id.buy)
        // Once the label is back to "0", the same click launches exactly one flow, for the chosen
        // plan.
        assertEquals(listOf("flow:1_month"), client.calls)
        assertTrue(vip.getSharedPreferences("vip_info", 0).contains("vip_time"))
    }

    @Test fun purchaseUpdateSyncsAccountLogsInAndOpensPurchaseScreen() {
        register("u1")
        // The username starts as "old", so the assertions below show that the acknowledged
        // purchase replaced it.
        AppConfig.SetString("username", "old")
        val vip = open()
        val client = recordingClient()
        // An acknowledged purchase names the account it was bought for.
        deliver(purchase("1_month", "t0", acknowledged = true, account = "u1"))
        assertEquals("u1", AppConfig.GetString("username"))
        // Both the username and the password are set to the purchase's account name.
        assertEquals("u1", AppConfig.GetString("password"))
        // A new purchase logs in; the backend has not granted VIP yet.
        deliver(purchase("1_month", "t1"))
        // The check waits, because the fail toast appears only some time after deliver returns.
        waitUntil { ShadowToast.getTextOfLatestToast() == vip.getString(R.string.fail) }
        assertNull(shadowOf(vip).nextStartedActivity)
        // This grants VIP for one day from now: 86,400,000 ms is 24 hours.
        server.account("u1")!!.vipUntil = System.currentTimeMillis() + 86_400_000
        deliver(purchase("1_month", "t2"))
        waitUntil { vip.isFinishing }
        assertEquals("1", Userinfo.label)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
        // Only t2 is consumed; the acknowledged t0 and the unsuccessful t1 never reach consume.
        assertEquals(listOf("consume:t2"), client.calls)
    }
}
