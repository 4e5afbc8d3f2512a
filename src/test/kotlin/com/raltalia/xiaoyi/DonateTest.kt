/*
 * Drives DonateActivity through BillingTestBase. A price tile sets play, and the donate button
 * launches a billing flow only for a SKU whose details are loaded. Delivered a_month purchases are
 * reported to the backend and acknowledged once the backend knows the token is paid, and
 * unacknowledged donation purchases are consumed. Each test tells which path ran from the
 * RecordingClient log, the latest toast and the backend account.
 */
package com.raltalia.xiaoyi

import android.view.View
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DonateTest : BillingTestBase() {

    private fun open(): DonateActivity = Robolectric.buildActivity(DonateActivity::class.java).setup().get()

    /**
     * A click may post work to the main looper, so idle follows each one.
     */
    private fun DonateActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    @Test fun tileChoiceSetsPlay() {
        val donate = open()
        // The screen is opened first so that BillingClientLifecycle.INSTANCE exists when the
        // client is swapped.
        val client = recordingClient()
        donate.click(R.id.price_3)
        assertEquals("donate_003", donate.play)
        // The chosen tile gets the textview_style background and the other three have none.
        assertEquals(R.drawable.textview_style, shadowOf(donate.findViewById<View>(R.id.price_3).background).createdFromResId)
        listOf(R.id.price_1, R.id.price_2, R.id.price_4).forEach { assertNull(donate.findViewById<View>(it).background) }
        // Details are set by hand because the recording client never answers querySkuDetailsAsync.
        BillingClientLifecycle.INSTANCE!!.skusWithSkuDetails.value = mapOf("donate_003" to sku("donate_003", "inapp", "$9.99"))
        donate.click(R.id.donate)
        // A single flow call for donate_003 shows the button used the chosen tile's product.
        assertEquals(listOf("flow:donate_003"), client.calls)
    }

    @Test fun donateWithoutGooglePlayDoesNothing() {
        val donate = open()
        // With no recording client and no SKU details, neither click finishes the screen, starts
        // an activity or shows a toast.
        donate.click(R.id.donate)
        donate.click(R.id.price_2)
        donate.click(R.id.donate)
        assertFalse(donate.isFinishing)
        assertNull(shadowOf(donate).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test fun paidMonthPurchaseIsReportedAndAcknowledged() {
        register("u1")
        val donate = open()
        val client = recordingClient()
        // Token m1 is marked paid so the app's report succeeds and the purchase goes on to be
        // acknowledged.
        server.markPaid("m1")
        deliver(purchase("a_month", "m1"))
        waitUntil { ShadowToast.getTextOfLatestToast() == donate.getString(R.string.toast_success) }
        assertEquals(listOf("ack:m1"), client.calls)
        // vipUntil later than now shows the backend extended the account's VIP time.
        assertTrue(server.account("u1")!!.vipUntil > System.currentTimeMillis())
    }

    @Test fun unpaidMonthPurchaseIsRetriedAtMostThreeTimes() {
        register("u1")
        val donate = open()
        val client = recordingClient()
        // m2 is never marked paid, so each report of it fails.
        deliver(purchase("a_month", "m2"))
        waitUntil { ShadowToast.getTextOfLatestToast() == donate.getString(R.string.fail) }
        // The sleep and extra idle leave room for a fourth try to show up before the counter i is
        // checked to be exactly 3.
        Thread.sleep(300)
        idle()
        assertEquals(3, donate.i)
        // A purchase that failed to report is neither acknowledged nor consumed.
        assertEquals(emptyList<String>(), client.calls)
    }

    @Test fun otherDonationsAreConsumed() {
        register("u1")
        open()
        val client = recordingClient()
        // d4 is already acknowledged and is left alone, so only d2 is consumed, and donations show
        // no toast.
        deliver(purchase("donate_002", "d2"), purchase("donate_004", "d4", acknowledged = true))
        assertEquals(listOf("consume:d2"), client.calls)
        assertNull(ShadowToast.getLatestToast())
    }
}
