/*
 * Runs the app's account flows under Robolectric. These cover registration and later logins from
 * SplashActivity, the login, email-binding and password-reset screens, points on ScoreActivity,
 * the About update check, and feedback. Each test starts a BackendServer, points both the
 * xiaoyi.api_url property and Userinfo.api_url at it, and marks the user logged out. waitFor pumps
 * the main looper until a toast, preference or started activity shows the reply was handled, and
 * fails after eight seconds. Some steps reroute a URL to a silent socket or a 502 page to check
 * failure handling.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.airbnb.lottie.LottieAnimationView
import com.raltalia.backend.BackendServer
import com.raltalia.xiaoyi.util.MmkvManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/**
 * The account jobs through their screens against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * A new server is started for every test in setUp and stopped in tearDown.
     */
    private lateinit var server: BackendServer
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BackendServer().start()
        // Both the system property and the static Userinfo.api_url point at the server. Later
        // steps change one or the other to reroute particular requests.
        System.setProperty("xiaoyi.api_url", server.url)
        Userinfo.api_url = server.url
        // Userinfo is static and survives between tests, so each test has to reset the login flag
        // itself.
        Userinfo.islogin = "false"
    }

    @After
    fun tearDown() {
        server.stop()
        // Clearing the property keeps a later test from inheriting this server's URL.
        System.clearProperty("xiaoyi.api_url")
    }

    /** Runs the main looper until cond holds; replies come from OkHttp threads. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // Each pass first runs queued main-thread work, then checks cond, then sleeps 20 ms so
        // background replies can post.
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Returns true if any toast shown so far had this text, whereas lastToast sees only the most
     * recent one.
     */
    private fun toasted(id: Int) = ShadowToast.showedToast(app.getString(id))
    private fun lastToast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when no click listener ran, so a view without a handler fails the
     * test here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** A server that answers every request with a plain-text error page, as a failing gateway does. */
    private fun errorPage(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // Every path answers with status 502 and a short plain-text body, so the client gets an
        // HTTP error instead of JSON.
        createContext("/") { ex ->
            val page = "Bad Gateway".toByteArray()
            ex.sendResponseHeaders(502, page.size.toLong())
            ex.responseBody.use { it.write(page) }
        }
        // The server is started before it is returned, and callers stop it with stop(0) once their
        // step is checked.
        start()
    }

    /**
     * The port comes from the bound address, because port 0 asked the system for any free port.
     */
    private fun HttpServer.url() = "http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + address.port

    private fun waitForStart(a: Activity): Intent {
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the intent is
        // captured here; a second call would see only a later start.
        waitFor("an activity started by ${a.javaClass.simpleName}") { next = shadowOf(a).nextStartedActivity; next != null }
        return next!!
    }

    /** The app's first start: registers a UUID account; returns its name once the reply is stored. */
    private fun firstStart(): String {
        // setup() drives the splash through create, start and resume before the test waits for it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, waitForStart(splash).component!!.className)
        val prefs = app.getSharedPreferences("AppVersion", Context.MODE_PRIVATE)
        // The label key in AppVersion is the sign that the reply was stored, so the username is
        // read only after it appears.
        waitFor("the registration reply") { prefs.contains("label") }
        return AppConfig.GetString("username")
    }

    @Test
    fun startRegistersThenLogsInWithSavedCredentials() {
        val uuid = firstStart()
        assertNotNull(server.account(uuid))
        // A newly registered account uses its UUID as both the username and the password.
        assertEquals(uuid, AppConfig.GetString("password"))
        assertEquals("true", Userinfo.islogin)
        assertEquals(348, Userinfo.version)
        // The servers follow Userinfo.nodes: three free rows, then two VIP rows, all on loopback.
        val guids = MmkvManager.decodeServerList()
        assertEquals(5, guids.size)
        val first = MmkvManager.decodeServerConfig(guids[0])!!
        // Comparing a Pair shows the address and the type together in one failure message.
        assertEquals("127.0.0.1" to "free", first.address to first.type)
        assertEquals("vip", MmkvManager.decodeServerConfig(guids[3])!!.type)

        // Second start: MainActivity opens only when the login with the saved account answers.
        Userinfo.islogin = "false"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // waitForStart polls until the splash opens the next screen, which here happens only after
        // the login reply.
        assertEquals(MainActivity::class.java.name, waitForStart(splash).component!!.className)
        assertEquals("true", Userinfo.islogin)
        assertEquals(uuid, AppConfig.GetString("username"))

        // Saved credentials the server does not know: a new UUID account replaces them.
        AppConfig.SetString("username", "gone@test.com")
        AppConfig.SetString("password", "secret1")
        Userinfo.islogin = "false"
        val splash3 = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitForStart(splash3)
        // The replacement registration can finish after MainActivity starts, so the test waits for
        // it separately through the login flag.
        waitFor("a new registration") { Userinfo.islogin == "true" }
        assertNotEquals("gone@test.com", AppConfig.GetString("username"))
        assertNotNull(server.account(AppConfig.GetString("username")))

        // A backend that accepts the login and does not answer yet: Skip opens MainActivity meanwhile.
        Userinfo.islogin = "false"
        // This socket has a backlog of 1 and never reads or replies. Connections are accepted, so
        // the login request hangs until the socket is closed.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Only the property changes here; Userinfo.api_url still points at the working server.
        System.setProperty("xiaoyi.api_url", "http://127.0.0.1:" + silent.localPort)
        val waiting = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // While the login is pending nothing has started, and the visible Skip button is the only
        // way forward.
        assertNull(shadowOf(waiting).nextStartedActivity)
        assertEquals(View.VISIBLE, waiting.findViewById<View>(R.id.btn_skip).visibility)
        waiting.click(R.id.btn_skip)
        // Skip starts MainActivity at once, which is why no looper pumping is needed before this
        // check.
        assertEquals(MainActivity::class.java.name, shadowOf(waiting).nextStartedActivity.component!!.className)
        // The login then fails; the reply only tells that the user is not logged in.
        silent.close()
        waitFor("the failed login's reply") { lastToast() == app.getString(R.string.tips14) }
        // The late failure must not open another screen after Skip.
        assertNull(shadowOf(waiting).nextStartedActivity)
    }

    @Test
    fun loginScreen() {
        val name = "user@test.com"
        // Seeds an existing account so that a login can succeed later in this test.
        server.answer("addusers", mapOf("username" to name)) // password = name
        val a = Robolectric.buildActivity(loginActivity::class.java).setup().get()
        // Each tap reports the first missing field: info1 with no name, then info3 once a name is
        // typed but the password is still empty.
        a.click(R.id.new_id41)
        assertEquals(a.getString(R.string.info1), lastToast())
        a.edit(R.id.username, name)
        a.click(R.id.new_id41)
        assertEquals(a.getString(R.string.info3), lastToast())

        a.edit(R.id.password1, "wrong-password")
        a.click(R.id.new_id41)
        // The server's refusal must leave the user on this screen with no username saved.
        waitFor("the wrong-password message") { lastToast() == a.getString(R.string.tips60) }
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("", AppConfig.GetString("username"))

        a.edit(R.id.password1, name)
        a.click(R.id.new_id41)
        // A successful login saves the name, shows tips61 and hides new_id3.
        assertEquals(MainActivity::class.java.name, waitForStart(a).component!!.className)
        assertEquals(a.getString(R.string.tips61), lastToast())
        assertEquals(name, AppConfig.GetString("username"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.new_id3).visibility)
    }

    @Test
    fun bindEmail() {
        // The UUID account from the first start is the one that binding replaces; the last asserts
        // check that.
        val uuid = firstStart()
        val a = Robolectric.buildActivity(BindEmailActivity::class.java).setup().get()
        // The validation chain, one toast per tap, in order.
        val steps = listOf(
                R.id.email to "" to R.string.info5, R.id.email to "not-an-email" to R.string.info6,
                R.id.email to "bound@test.com" to R.string.info7, R.id.code to "000000" to R.string.info8,
                R.id.pwd1 to "12345" to R.string.info9, R.id.pwd1 to "123456" to R.string.info10,
                R.id.pwd2 to "654321" to R.string.info11)
        // Fields keep their text between taps, so each step passes the earlier checks and stops at
        // the next one. For example, after the third entry fills a valid address, the tap shows
        // info7 for the following check.
        for ((field, message) in steps) {
            a.edit(field.first, field.second)
            a.click(R.id.submit)
            assertEquals(a.getString(message), lastToast())
        }

        a.click(R.id.send_vc)
        waitFor("the code-sent message") { toasted(R.string.tips66) }
        val sendVc = a.findViewById<AppCompatButton>(R.id.send_vc)
        // The button reaching "29 s" shows that the countdown has started.
        waitFor("the countdown") { sendVc.text.toString() == "29 s" }
        // The test reads the code that was sent back from the server rather than from an email.
        val code = server.verificationCode("bound@test.com")!!

        // A wrong code is refused by the server (code 7); the right one binds and opens main.
        a.edit(R.id.pwd2, "123456")
        // Picks whichever of the two fixed codes differs from the real one, so this submit is
        // always wrong.
        a.edit(R.id.code, if (code == "000000") "111111" else "000000")
        a.click(R.id.submit)
        waitFor("the refused code") { lastToast() == a.getString(R.string.tips45) }
        a.edit(R.id.code, code)
        a.click(R.id.submit)
        assertEquals(MainActivity::class.java.name, waitForStart(a).component!!.className)
        assertEquals(a.getString(R.string.tips49), lastToast())
        // The UUID account is removed, and the email account holds the password typed in pwd1 and
        // pwd2.
        assertNull(server.account(uuid))
        assertEquals("123456", server.account("bound@test.com")!!.password)
        assertEquals("bound@test.com", AppConfig.GetString("username"))
    }

    @Test
    fun resetPasswordThenLogin() {
        val email = "reset@test.com"
        server.answer("addusers", mapOf("username" to email))
        val a = Robolectric.buildActivity(resetPasswordActivity::class.java).setup().get()
        a.edit(R.id.change_password_input_email, "bad-address")
        a.click(R.id.send_code_button)
        assertEquals(a.getString(R.string.info6), lastToast())
        assertEquals(0, a.send_code_switch)

        a.edit(R.id.change_password_input_email, email)
        a.click(R.id.send_code_button)
        waitFor("the code-sent message") { toasted(R.string.tips66) }
        val button = a.findViewById<AppCompatButton>(R.id.send_code_button)
        waitFor("the countdown") { button.text.toString() == "29 s" }

        a.edit(R.id.verify, server.verificationCode(email)!!)
        a.edit(R.id.change_password_input_new_password, "newpass1")
        a.edit(R.id.confirmPassword, "newpass2")
        a.click(R.id.main_button)
        // The mismatch is reported right away with info4, without waiting for any reply.
        assertEquals(a.getString(R.string.info4), lastToast())
        a.edit(R.id.confirmPassword, "newpass1")
        // An error page instead of the backend's reply is shown as a network failure.
        val gateway = errorPage()
        // Only Userinfo.api_url is rerouted, so the reset request reaches the 502 page and must be
        // reported as a network failure.
        Userinfo.api_url = gateway.url()
        a.click(R.id.main_button)
        waitFor("the network message") { toasted(R.string.Unable_to_connect_to_network) }
        gateway.stop(0)
        Userinfo.api_url = server.url
        a.click(R.id.main_button)
        // The loading animation is visible right after the tap, while the request is still
        // outstanding.
        assertEquals(View.VISIBLE, a.findViewById<LottieAnimationView>(R.id.loadding_anim).visibility)
        // A successful reset returns to loginActivity, not MainActivity.
        assertEquals(loginActivity::class.java.name, waitForStart(a).component!!.className)

        // The new password must now work on the login screen and be saved together with the email.
        val login = Robolectric.buildActivity(loginActivity::class.java).setup().get()
        login.edit(R.id.username, email)
        login.edit(R.id.password1, "newpass1")
        login.click(R.id.new_id41)
        assertEquals(MainActivity::class.java.name, waitForStart(login).component!!.className)
        assertEquals(email, AppConfig.GetString("username"))
        assertEquals("newpass1", AppConfig.GetString("password"))
    }

    @Test
    fun pointsOnScoreActivity() {
        firstStart()
        // The controller is kept so the share step can drive the activity through its lifecycle.
        val c = Robolectric.buildActivity(ScoreActivity::class.java).setup()
        val a = c.get()
        val score = a.findViewById<TextView>(R.id.textViewScore)
        // Points are read from the score key of the app preferences, with 0 when the key is
        // missing.
        val points = { app.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("score", 0) }

        // Check-in: 20 points once a day; the second tap is refused and adds nothing.
        a.click(R.id.checkin)
        waitFor("check-in points") { points() == 20 }
        assertTrue(toasted(R.string.tips103))
        // The label is tips83's text with the number appended.
        assertEquals(a.getString(R.string.tips83) + 20, score.text.toString())
        // Dismissing any dialog the check-in left open means a later getLatestDialog sees only new
        // dialogs.
        ShadowDialog.getLatestDialog()?.dismiss()
        a.click(R.id.checkin)
        waitFor("the second check-in refused") { lastToast() == a.getString(R.string.tips101) }
        assertEquals(20, points())
        ShadowDialog.getLatestDialog()?.dismiss()

        // Ad points: the confirm dialog shows the rewarded ad; its reward earns 10 points.
        waitFor("the ads to load") { a.findViewById<View>(R.id.lav2).visibility == View.GONE }
        // The test treats lav2 becoming GONE as the ads having loaded before dkgg is tapped.
        a.click(R.id.dkgg)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick())
        // 20 check-in points plus the 10 ad points make 30.
        waitFor("ad points") { points() == 30 }
        assertTrue(toasted(R.string.tips107))

        // Share points are asked for when the screen comes back with the share animation on.
        a.click(R.id.share)
        // Share only opens a chooser, and nothing is credited yet.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        // Pause, stop, restart and resume imitate returning from the chooser, which is when the
        // share points are asked for: 30 + 30 = 60.
        c.pause().stop().restart().resume()
        waitFor("share points") { points() == 60 }
        assertTrue(toasted(R.string.tips106))
        assertEquals(View.GONE, a.findViewById<View>(R.id.lav3).visibility)
        a.click(R.id.share)
        c.pause().stop().restart().resume()
        waitFor("the second share refused") { toasted(R.string.tips153) }
        // A refused second share leaves the total at 60.
        assertEquals(60, points())

        // Trading: 100 points for one VIP day.
        a.click(R.id.day1)
        // With 60 of the 100 points needed, the trade is refused with tips92.
        assertEquals(a.getString(R.string.tips92), lastToast())
        // commit writes at once, so the next tap reads 130.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("score", 130).commit()
        val before = System.currentTimeMillis()
        a.click(R.id.day1)
        // 130 − 100 leaves 30.
        assertEquals(30, points())
        val day = 24 * 3600 * 1000L
        val expire = AppConfig.GetLong("expire_time")
        // The expiry must be one day after some moment between before and the end of the tap.
        assertTrue(expire in before + day..System.currentTimeMillis() + day)
        // The next start's login keeps the traded day, though the backend's account has none.
        Userinfo.islogin = "false"
        // The login reply from this start must not overwrite the expire_time that was extended
        // locally.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the next start's login") { Userinfo.islogin == "true" }
        assertEquals(expire, AppConfig.GetLong("expire_time"))
    }

    @Test
    fun aboutUpdateCheck() {
        firstStart()
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        a.click(R.id.llcheck)
        waitFor("the up-to-date message") { lastToast() == a.getString(R.string.tips2) }
        // Being up to date shows only a toast, with no dialog.
        assertNull(ShadowDialog.getLatestDialog())

        // 349 is one above the 348 that the first start stored as Userinfo.version, so the next
        // check offers an update.
        server.maxVersionCode = 349
        a.click(R.id.llcheck)
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(349, Userinfo.maxVersionCode)
        // progressNav is hidden again once the reply has been handled.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressNav).visibility)
    }

    @Test
    fun feedbackTicket() {
        firstStart()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.menu_feedback)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, intent.component!!.className)
        // The intent from MainActivity is reused, so QuestionActivity receives whatever main put
        // into it.
        val a = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        a.click(R.id.submit_button)
        // Checks run in order: the text first (hint1), then a chosen category (hint2).
        assertEquals(a.getString(R.string.hint1), lastToast())
        a.edit(R.id.question_text, "It is slow")
        a.click(R.id.submit_button)
        assertEquals(a.getString(R.string.hint2), lastToast())
        val slow = a.findViewById<CheckBox>(R.id.radio_slow)
        slow.isChecked = true
        a.click(R.id.submit_button)
        waitFor("the sent hint") { lastToast() == a.getString(R.string.hint3) }
        // single() also asserts that exactly one ticket reached the server.
        val ticket = server.tickets.single()
        assertEquals(AppConfig.GetString("username"), ticket["username"])
        // The title is the fixed prefix followed by the checked box's label.
        assertEquals("问题：" + slow.text, ticket["title"])
        assertTrue(ticket["content"]!!.startsWith("It is slow\n/4000348/"))
        assertNotEquals(View.VISIBLE, a.findViewById<View>(R.id.loading).visibility)

        // An error page instead of the backend's reply is shown as a network failure, not as sent.
        val gateway = errorPage()
        Userinfo.api_url = gateway.url()
        a.click(R.id.submit_button)
        // Loading shows while the request is out and must be hidden again after the failure.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loading).visibility)
        waitFor("the network message") { lastToast() == a.getString(R.string.Unable_to_connect_to_network) }
        gateway.stop(0)
        assertNotEquals(View.VISIBLE, a.findViewById<View>(R.id.loading).visibility)
    }
}
