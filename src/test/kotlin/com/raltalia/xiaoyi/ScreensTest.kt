/*
 * Robolectric tests that open the app's screens one by one and check that the given string
 * resources appear among the texts currently visible, then click links and close buttons. Before
 * each test, setUp clears BillingClientLifecycle.INSTANCE and fills the static Userinfo fields:
 * logged in, label "0", and a node list with one free row and one VIP row. tearDown sets the
 * logged-out state back, because these static fields outlive a single test. Each screen check runs
 * in the same order: open builds and resumes the activity, the main looper is idled, shown walks
 * the view tree, and assertShows matches by prefix.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Every screen but the main and splash screens opens with its own layout and shows its texts.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * This is a getter, so it is read on each use and always gives the application of the test
     * that is running now; Robolectric creates a fresh application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Setting this to null before every test means no BillingClientLifecycle left in the
        // static field by an earlier test is still there when a screen opens.
        BillingClientLifecycle.INSTANCE = null
        Userinfo.islogin = "true"
        Userinfo.label = "0"
        Userinfo.free_lenght = 1
        Userinfo.vip_lenght = 1
        // Each row is an array of five strings. everyScreenShowsItsTexts expects the row marked
        // "free" under the free tab and the row marked "vip" under the VIP tab, each listed by its
        // fourth string ("Free one", "VIP one").
        Userinfo.nodes = """[["127.0.0.1","10086","free","Free one","us"],["127.0.0.2","10086","vip","VIP one","jp"]]"""
    }

    @After
    fun tearDown() {
        Userinfo.islogin = "false"
        Userinfo.nodes = ""
        Userinfo.is_run = false
    }

    /** Texts of the TextViews (buttons, switches and check boxes included) now on screen. */
    private fun shown(v: View): List<String> = when {
        // isShown is false when the view or any of its ancestors is hidden, so invisible or gone
        // branches add no texts.
        !v.isShown -> emptyList()
        // Children are visited in index order, so the list follows layout order. A group adds no
        // text of its own.
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        // toString drops any styling spans and keeps only the characters, which are what the
        // prefix match compares.
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Each id is a string resource. The check passes when some shown text starts with that string,
     * so a label followed by more text still counts; order and repeats do not matter. The failure
     * message lists every shown text so the mismatch can be seen.
     */
    private fun assertShows(root: View, vararg ids: Int) {
        val texts = shown(root)
        for (id in ids) {
            val s = app.getString(id)
            assertTrue("'$s' not among $texts", texts.any { it.startsWith(s) })
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its layout exists before the
     * texts are read. The activity is returned so the caller can make further checks.
     */
    private fun open(c: Class<out Activity>, vararg ids: Int): Activity {
        val a = Robolectric.buildActivity(c).setup().get()
        // This runs the work that is queued on the main looper, so texts that are set by posted
        // tasks are in place before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertShows(a.window.decorView, *ids)
        return a
    }

    @Test
    fun everyScreenShowsItsTexts() {
        val about = open(AboutActivity::class.java, R.string.about_title, R.string.check_update,
            R.string.contact_us, R.string.privacy_policy, R.string.rate_us)
        assertEquals("348", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // getLatestDialog is the last dialog shown in this test, so the dialog checked here must
        // be the one opened by this click.
        about.findViewById<View>(R.id.tv_address).performClick()
        assertShows(ShadowDialog.getLatestDialog().window!!.decorView, R.string.rate_text, R.string.rate_now)

        open(BindEmailActivity::class.java, R.string.bind_title, R.string.send, R.string.bind_button,
            R.string.to_login, R.string.forget_password, R.string.bind_tips)
        open(loginActivity::class.java, R.string.login_title, R.string.login_button,
            R.string.login_bottom_text, R.string.privacy_policy, R.string.terms_of_service)
        open(resetPasswordActivity::class.java, R.string.reset_title, R.string.reset_steps,
            R.string.reset_step1, R.string.reset_step2, R.string.reset_step3, R.string.send,
            R.string.reset_button, R.string.privacy_policy, R.string.terms_of_service)
        open(EmailActivity::class.java, R.string.email_title, R.string.email_us, R.string.visit_website)
        open(FaqActivity::class.java, R.string.faq_title, R.string.faq_q1, R.string.faq_a1, R.string.faq_q3)
        open(PurchaseActivity::class.java, R.string.purchase_title, R.string.purchase_text, R.string.confirm)
        open(QuestionActivity::class.java, R.string.question_title, R.string.radio_slow,
            R.string.radio_unable, R.string.radio_no_content, R.string.radio_lack, R.string.radio_ads,
            R.string.radio_others, R.string.submit)

        open(ScoreActivity::class.java, R.string.score_title, R.string.tips83, R.string.score_checkin,
            R.string.score_ad, R.string.score_share, R.string.score_day1, R.string.score_day2,
            R.string.score_day3, R.string.score_day4)
        open(SettingActivity::class.java, R.string.setting_title, R.string.setting_speed,
            R.string.setting_ipv6, R.string.setting_proxy_sharing)
        open(VIPActivity::class.java, R.string.vip_title, R.string.vip_week, R.string.vip_week_period,
            R.string.vip_month, R.string.vip_month_intro, R.string.vip_year, R.string.vip_buy)
        open(DonateActivity::class.java, R.string.donate_title, R.string.donate_1, R.string.donate_2,
            R.string.donate_3, R.string.donate_4, R.string.donate_button)

        // The node list: a tab per kind of node, each fragment listing its rows through nodes_item.
        val nodes = open(NodesListActivity::class.java, R.string.nodes_title, R.string.free,
            R.string.advanced) as AppCompatActivity
        // These are the fragments attached once open has idled the looper; the tabs below are
        // picked from them by type.
        val fragments = nodes.supportFragmentManager.fragments
        // This builds every row through the adapter's getView with no view to recycle, so rows are
        // read even when they are not laid out on screen. Each row's text comes from its R.id.name
        // view.
        fun rows(f: Fragment, list: Int): List<String> {
            val lv = f.requireView().findViewById<ListView>(list)
            return (0 until lv.adapter.count).map {
                lv.adapter.getView(it, null, lv).findViewById<TextView>(R.id.name).text.toString()
            }
        }
        // With the nodes from setUp, each list has a count of 2: this auto-select row first, then
        // the single node of that kind.
        val auto = app.getString(R.string.auto_select)
        assertEquals(listOf(auto, "Free one"), rows(fragments.first { it is freeFragment }, R.id.nodes_free))
        assertEquals(listOf(auto, "VIP one"), rows(fragments.first { it is VipFragment }, R.id.nodes_list))
    }

    @Test
    fun supportScreensOpenLinksAndClose() {
        // nextStartedActivity removes the intent it returns, so each click sees only the intent it
        // started itself, or null if it started nothing.
        fun click(a: Activity, id: Int): android.content.Intent? {
            a.findViewById<View>(id).performClick()
            return shadowOf(a).nextStartedActivity
        }
        val email = Robolectric.buildActivity(EmailActivity::class.java).setup().get()
        // The started intent carries the mail intent in EXTRA_INTENT, so the action and the mailto
        // scheme are read from that inner intent.
        val mail = click(email, R.id.email)!!.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("https", click(email, R.id.page)!!.data!!.scheme)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("https", click(about, R.id.textitem3)!!.data!!.scheme)
        // The check-update item starts EmailActivity by its component rather than opening a link.
        assertEquals(EmailActivity::class.java.name, click(about, R.id.check_update)!!.component!!.className)
        // FAQ and purchase-done close from their controls.
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        click(faq, R.id.back)
        val done = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        click(done, R.id.submit)
        // isFinishing turns true once finish() has been called; neither activity needs to be
        // destroyed for this check.
        assertTrue(faq.isFinishing && done.isFinishing)
    }
}
