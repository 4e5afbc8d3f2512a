/*
 * Drives the main flows of the VPN client under Robolectric: a free user connecting after a
 * rewarded ad, a VIP connecting without one, routing and server switches, free and VIP node lists,
 * settings, the stop and relogin alarms, and the back-button dialogs. Each test first calls
 * loggedIn to write the Userinfo fields, AppConfig values and MMKV server list a login leaves
 * behind, then builds MainActivity. It checks Userinfo flags, stored MMKV keys, toasts, dialogs,
 * scheduled alarms and the config handed to TunnelEngine. Started services are only recorded, so
 * runStartedService takes the intent MainActivity sent and runs XiaoyiVpnService by hand.
 */
package com.raltalia.xiaoyi

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.raltalia.tunnel.TunnelEngine
import com.raltalia.xiaoyi.dto.ServerConfig
import com.raltalia.xiaoyi.service.XiaoyiVpnService
import com.raltalia.xiaoyi.util.MmkvManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Each row holds host, port, free or vip, display name and a short code, in the order loggedIn
     * reads them; rows 0 and 1 are free and rows 2 and 3 are VIP, so index 2 is Vip C at
     * 127.0.0.3.
     */
    private val nodes = """[["127.0.0.1",10001,"free","Free A","us"],["127.0.0.2",10002,"free","Free B","jp"],
        |["127.0.0.3",10003,"vip","Vip C","sg"],["127.0.0.4",10004,"vip","Vip D","de"]]""".trimMargin()

    /** The state a login leaves behind (what `login` stores), for a free or a VIP account. */
    private fun loggedIn(vip: Boolean) {
        Userinfo.islogin = "true"
        Userinfo.is_link = false
        Userinfo.is_run = true
        Userinfo.label = if (vip) "1" else "0"
        Userinfo.nodes = nodes
        // The free and VIP counts match the two rows of each kind in nodes.
        Userinfo.free_lenght = 2
        Userinfo.vip_lenght = 2
        Userinfo.ad_click_1 = 0
        AppConfig.SetString("username", "user@example.com")
        AppConfig.SetString("password", "secret1")
        // An account counts as VIP through an expire_time one day ahead, while 0 leaves it
        // expired.
        AppConfig.SetLong("expire_time", if (vip) System.currentTimeMillis() + 86400000L else 0L)
        // The list is rebuilt in nodes order, so decodeServerList()[i] is row i.
        MmkvManager.removeAllServer()
        val rows = org.json.JSONArray(nodes)
        for (i in 0 until rows.length()) {
            val r = rows.getJSONArray(i)
            MmkvManager.encodeServerConfig(ServerConfig(r.getString(3), r.getString(0), r.getInt(1), r.getString(2), r.getString(4)))
        }
        // Stops any engine an earlier test left running.
        TunnelEngine.stop()
        shadowOf(app.getSystemService(AlarmManager::class.java))
        // Allows exact alarms so the stop and relogin alarms can be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // The user has already allowed the app's VPN.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * Runs main-looper tasks due within ms, 2 s by default, so delayed posts run too.
     */
    private fun idle(ms: Long = 2000) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * Waits on wall-clock time for work on other threads, idling the looper every 50 ms so their
     * replies land, and fails naming what after 8 s.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the service the way Android would for the intent MainActivity started. */
    private fun runStartedService() {
        // The next recorded startService intent must target XiaoyiVpnService.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(XiaoyiVpnService::class.java.name, intent.component!!.className)
        // create followed by startCommand with flags 0 and start id 1 plays the system's onCreate
        // and onStartCommand calls.
        Robolectric.buildService(XiaoyiVpnService::class.java, intent).create().startCommand(0, 1)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun freeUserWatchesTheRewardedAdThenConnects() {
        loggedIn(vip = false)
        val activity = main().get()
        idle()
        // With ad clicks at 0, a rewarded ad is loaded once the looper has idled.
        assertNotNull("rewarded ad loaded", activity.mRewardedAd)
        activity.findViewById<Button>(R.id.button2).performClick()
        idle()
        // The ad gate: the rewarded-ad offer is shown, nothing is connected yet.
        assertFalse(Userinfo.is_link)
        // Accepting the offer is what connects: is_link turns true and the button reads connected.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Userinfo.is_link)
        assertEquals(app.getString(R.string.connected), activity.findViewById<Button>(R.id.button2).text)
        runStartedService()
        assertTrue(TunnelEngine.isRunning)
        assertTrue(TunnelEngine.config!!.contains("127.0.0.1"))
        assertEquals(MmkvManager.decodeServerList()[0], MmkvManager.mainStorage?.decodeString("SELECTED_SERVER"))

        // Over the day's ad-click limit no rewarded interstitial is loaded to be offered.
        Userinfo.ad_click_1 = Userinfo.ad_limit + 1
        // A second screen is built after the count passes ad_limit, so it starts with the raised
        // count.
        val over = main().get()
        idle()
        assertNull(over.rewardedInterstitialAd)
    }

    @Test
    fun vipUserConnectsWithoutAdsAndDisconnects() {
        loggedIn(vip = true)
        val activity = main().get()
        activity.id1 = 2
        activity.findViewById<Button>(R.id.button2).performClick()
        idle()
        assertTrue(Userinfo.is_link)
        runStartedService()
        assertTrue(TunnelEngine.config!!.contains("127.0.0.3"))
        // A fresh install routes smartly, as the main screen's switch says.
        assertTrue(TunnelEngine.config!!.contains("\"routing_mode\":\"3\""))
        // The stop alarm is set for the end of the VIP time.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The VIP time is one day ahead, so the stop alarm fires exactly at expire_time.
        assertEquals(AppConfig.GetLong("expire_time"), alarm.triggerAtTime)

        // The shutdown button clears is_link at once and stops the service, and Robolectric
        // records the stop intent.
        activity.findViewById<Button>(R.id.main_shutdown_button).performClick()
        assertFalse(Userinfo.is_link)
        val stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
        assertEquals(XiaoyiVpnService::class.java.name, stopped.component!!.className)
    }

    @Test
    fun routingSwitchStoresTheModeAndRestartsTheProxy() {
        loggedIn(vip = true)
        val activity = main().get()
        // success_connect puts the screen straight into its connected state, and clearing the
        // started services means the next one seen is the restart the switch causes.
        activity.success_connect()
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices()
        val ge = activity.findViewById<Switch>(R.id.ge_btn)
        assertEquals(app.getString(R.string.intelligent_agent), ge.text)
        // Starting from smart routing, mode 3 labelled intelligent_agent, one click stores mode 1
        // with the route_entry_all label and restarts the proxy: a stop is recorded and a new
        // start follows.
        ge.performClick()
        assertEquals("1", MMKV.mmkvWithID("SETTING")?.decodeString("pref_routing_mode"))
        assertEquals(app.getString(R.string.route_entry_all), ge.text)
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService)
        runStartedService()
        assertTrue(TunnelEngine.config!!.contains("\"routing_mode\":\"1\""))
        // A second click stores 3 again, so the switch toggles between modes 1 and 3.
        ge.performClick()
        assertEquals("3", MMKV.mmkvWithID("SETTING")?.decodeString("pref_routing_mode"))
    }

    @Test
    fun serverSwitchDialogSelectsTheChosenNode() {
        loggedIn(vip = true)
        val controller = main()
        controller.get().success_connect()
        // id1 = 3 names the node the dialog will confirm, row 3 or Vip D.
        controller.get().id1 = 3
        // Delivering an intent with ischange=true to the running screen makes it show the switch
        // dialog.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("ischange", true))
        val dialog = latestDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MmkvManager.decodeServerList()[3], MmkvManager.mainStorage?.decodeString("SELECTED_SERVER"))
        assertEquals(app.getString(R.string.Switch_sucess), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertEquals("Vip D", controller.get().findViewById<TextView>(R.id.link_vpn_name).text)
    }

    @Test
    fun nodeListPingsLoopbackNodesAndPicksOne() {
        loggedIn(vip = false)
        val activity = main().get()
        val nodesList = Robolectric.buildActivity(NodesListActivity::class.java).setup().get()
        // single() also checks that the pager made exactly one freeFragment.
        val free = nodesList.supportFragmentManager.fragments.filterIsInstance<freeFragment>().single()
        // Loopback answers in well under a millisecond: every free row turns green.
        waitFor("pings") { free.nodes_list.drop(1).all { it.state != 0 } }
        assertTrue(free.nodes_list.all { it.state == R.drawable.ic_green })
        // Coming back to the tab rebuilds its view from the same fragment: no row is doubled.
        nodesList.supportFragmentManager.beginTransaction().detach(free).commitNow()
        nodesList.supportFragmentManager.beginTransaction().attach(free).commitNow()
        // Three rows after reattaching, the auto-select entry plus two free nodes, show that the
        // rebuilt view did not append the nodes again.
        assertEquals(3, free.nodes_list.size)
        val listView = free.requireView().findViewById<ListView>(R.id.nodes_free)
        // Auto-select takes the fastest node found; a row picks its own node.
        listView.performItemClick(listView, 0, 0)
        assertEquals(free.best_id, activity.id1)
        // Position 2 is the second free node, so id1 becomes 1, and choosing a node closes the
        // list.
        listView.performItemClick(listView, 2, 2)
        assertEquals(1, activity.id1)
        assertTrue(nodesList.isFinishing)
    }

    @Test
    fun vipNodesAreLockedForAnExpiredAccountAndPickableOtherwise() {
        loggedIn(vip = false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var list = Robolectric.buildActivity(NodesListActivity::class.java).setup().get()
        // Page 1 is the VIP tab, and idle lets the pager create its fragment.
        list.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        var vip = list.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        // With expire_time at 0 the VIP rows are locked, and tapping one opens ScoreActivity
        // instead of selecting the node.
        assertEquals(R.drawable.ic_lock, vip.nodes_list[1].state)
        vip.requireView().findViewById<ListView>(R.id.nodes_list).let { it.performItemClick(it, 1, 1) }
        assertEquals(ScoreActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        AppConfig.SetLong("expire_time", System.currentTimeMillis() + 86400000L)
        // MainActivity.instance is the screen built earlier, and the new list's pick is written to
        // it.
        val main = MainActivity.instance!!
        // A fresh list is built after the VIP time is set, so it starts with the account already
        // VIP.
        list = Robolectric.buildActivity(NodesListActivity::class.java).setup().get()
        list.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        vip = list.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        list.supportFragmentManager.beginTransaction().detach(vip).commitNow()
        list.supportFragmentManager.beginTransaction().attach(vip).commitNow()
        assertEquals(3, vip.nodes_list.size)
        // Position 2 selects server index 3, Vip D, and that key becomes SELECTED_SERVER.
        vip.requireView().findViewById<ListView>(R.id.nodes_list).let { it.performItemClick(it, 2, 2) }
        assertEquals(3, main.id1)
        assertEquals(MmkvManager.decodeServerList()[3], MmkvManager.mainStorage?.decodeString("SELECTED_SERVER"))
    }

    @Test
    fun settingsSwitchesAndProxySharing() {
        loggedIn(vip = false)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val store = MMKV.mmkvWithID("SETTING")!!
        // Each switch writes its key to the SETTING MMKV store at once: Switch6 turns
        // pref_forward_ipv6 on and Switch1 turns pref_speed_enabled off.
        settings.findViewById<Switch>(R.id.Switch6).performClick()
        assertTrue(store.decodeBool("pref_forward_ipv6", false))
        settings.findViewById<Switch>(R.id.Switch1).performClick()
        assertFalse(store.decodeBool("pref_speed_enabled", true))
        // Expired VIP: sharing is refused and the points screen opens.
        val sharing = settings.findViewById<Switch>(R.id.Switch7)
        // On an expired account the switch springs back unchecked, nothing is stored and
        // ScoreActivity opens.
        sharing.performClick()
        assertFalse(store.decodeBool("pref_proxy_sharing_enabled", false))
        assertFalse(sharing.isChecked)
        assertEquals(ScoreActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Running VIP with speed mode on: stored, and the host/port dialog tells the port.
        AppConfig.SetLong("expire_time", System.currentTimeMillis() + 86400000L)
        // This second click turns pref_speed_enabled back on before sharing is tried again.
        settings.findViewById<Switch>(R.id.Switch1).performClick()
        sharing.performClick()
        assertTrue(store.decodeBool("pref_proxy_sharing_enabled", false))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The stored settings reach the tunnel engine with the next connection.
        Robolectric.buildService(XiaoyiVpnService::class.java).create().startCommand(0, 1)
        // The stored switches show up as JSON fields in the config the service builds.
        assertTrue(TunnelEngine.config!!.contains("\"forward_ipv6\":true"))
        assertTrue(TunnelEngine.config!!.contains("\"proxy_sharing_enabled\":true"))
    }

    @Test
    fun stopAndReloginAlarms() {
        loggedIn(vip = false)
        val activity = main().get()
        // For this free account, success_connect schedules a stop alarm in the future.
        activity.success_connect()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        // The alarm's broadcast reaches AlarmReceiver, which taps the shutdown button.
        alarm.operation!!.send()
        idle()
        // Sending the alarm's PendingIntent and idling ends the connection, so is_link is false.
        assertFalse(Userinfo.is_link)

        // Relogin: a VIP account that logged in through the splash gets an alarm at its VIP expiry; the
        // backend has ended the VIP by then, and the alarm's login shows the account as free.
        val server = com.raltalia.backend.BackendServer().start()
        try {
            System.setProperty("xiaoyi.api_url", server.url)
            server.answer("addusers", mapOf("username" to "vip-user"))
            // The backend gives vip-user one day of VIP, so the splash login leaves label "1" and
            // an expire_time one day ahead.
            server.account("vip-user")!!.vipUntil = System.currentTimeMillis() + 86400000L
            AppConfig.SetString("username", "vip-user")
            AppConfig.SetString("password", "vip-user")
            Userinfo.islogin = "false"
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The splash logs in over the network, so waitFor polls until it starts the next
            // activity.
            waitFor("the splash's login") { shadowOf(splash).nextStartedActivity != null }
            val vip = main().get()
            assertEquals("1", Userinfo.label)
            // single fails unless exactly one scheduled alarm carries the relogin action.
            val relogin = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .single { shadowOf(it.operation).savedIntent.action == "com.raltalia.xioyi.ALARM_SINGLE_RELOGIN" }
            assertEquals(AppConfig.GetLong("expire_time"), relogin.triggerAtTime)
            // VIP is ended on the backend before the alarm fires, so the relogin it runs must put
            // label back to "0" and the screen must show free.
            server.account("vip-user")!!.vipUntil = 0
            relogin.operation!!.send()
            waitFor("relogin") { Userinfo.label == "0" }
            idle()
            assertEquals(app.getString(R.string.free), vip.findViewById<TextView>(R.id.vip_state).text)
        } finally {
            // LoginRefuseTask's later tries must not reach another test's backend.
            Thread.getAllStackTraces().filter { (_, st) -> st.any { it.className == LoginRefuseTask::class.java.name } }.keys.forEach { it.join() }
            System.clearProperty("xiaoyi.api_url")
            server.stop()
        }
    }

    @Test
    fun backShowsTheRateDialogOnceThenTheExitDialog() {
        loggedIn(vip = false)
        val activity = main().get()
        // The first back shows the rate dialog, and btn_check closes it and stores IsRate true, so
        // the second back shows the exit dialog, whose positive button finishes the activity.
        activity.onBackPressed()
        val rate = ShadowDialog.getLatestDialog()
        rate.findViewById<TextView>(R.id.btn_check).performClick()
        idle()
        assertFalse(rate.isShowing)
        assertTrue(AppConfig.app!!.getSharedPreferences("app", 0).getBoolean("IsRate", false))
        activity.onBackPressed()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
