/*
 * Exercises the app's local stores under Robolectric: the ADCLICK table and the click counts
 * written to Userinfo, MmkvManager's server list with its SELECTED_SERVER entry and per-server
 * affiliation records, and the app list AppListSubscribe builds from installed packages minus the
 * bypass set. The last test follows the bypass set from MainActivity into settings storage and
 * then, through XiaoyiVpnService, into the JSON config of TunnelEngine. The helpers insert
 * back-dated click rows, install packages into the shadow package manager, and read an
 * Observable's value synchronously.
 */
package com.raltalia.xiaoyi

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.raltalia.xiaoyi.dto.AppInfo
import com.raltalia.xiaoyi.dto.ServerAffiliationInfo
import com.raltalia.xiaoyi.dto.ServerConfig
import com.raltalia.xiaoyi.util.AppListSubscribe
import com.raltalia.xiaoyi.util.AppManagerUtil
import com.raltalia.xiaoyi.util.MmkvManager
import com.raltalia.tunnel.TunnelEngine
import com.raltalia.xiaoyi.service.XiaoyiVpnService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class LocalStoresTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call opens the database through a new SQLiteDbHelper, which is what the cleanup test
     * relies on to trigger the pruning on open.
     */
    private fun db() = SQLiteDbHelper(app).writableDatabase

    /**
     * The bound argument is a SQLite date modifier: days = 2 gives '-2 day', stamping the row two
     * days before now in local time.
     */
    private fun SQLiteDatabase.clickAged(days: Int) =
        execSQL("insert into ADCLICK(clk, time) values(1, datetime('now', 'localtime', ?))", arrayOf("-$days day"))

    /**
     * Counts the rows, closing the cursor through use.
     */
    private fun SQLiteDatabase.clicks() = rawQuery("select id from ADCLICK", null).use { it.count }

    @Test fun adClickCountsLastOneAndThreeDays() {
        // One row two days old plus the one that insertAdclick adds gives 1 click in the last day
        // and 2 in the last three days.
        db().clickAged(2)
        Ad_click(app).insertAdclick()
        assertEquals(1, Userinfo.ad_click_1)
        assertEquals(2, Userinfo.ad_click_3)
    }

    @Test fun openingTheDatabaseDropsClicksOlderThanThreeDays() {
        val db = db()
        // Both rows are visible on this connection; a second open drops the row that is five days
        // old, leaving one.
        db.clickAged(5)
        db.clickAged(2)
        assertEquals(2, db.clicks())
        assertEquals(1, db().clicks())
    }

    @Test fun serverStore() {
        MmkvManager.removeAllServer()
        // encodeServerConfig returns the key the config is stored under, and decodeServerList
        // gives keys in insertion order.
        val a = MmkvManager.encodeServerConfig(ServerConfig("A", "127.0.0.1", 1080, "free", "us", "s1"))
        val b = MmkvManager.encodeServerConfig(ServerConfig("B", "127.0.0.2", 1081, "vip", "jp", "s2"))
        assertEquals(listOf(a, b), MmkvManager.decodeServerList())
        assertEquals(a, MmkvManager.mainStorage?.decodeString("SELECTED_SERVER"))
        assertEquals(ServerConfig("B", "127.0.0.2", 1081, "vip", "jp", "s2"), MmkvManager.decodeServerConfig(b))

        // Server a gets a recorded delay of 250 so clearAllTestDelayResults has something to reset
        // to 0.
        MmkvManager.serverAffStorage?.encode(a, Gson().toJson(ServerAffiliationInfo(250)))
        MmkvManager.clearAllTestDelayResults()
        assertEquals(0L, Gson().fromJson(MmkvManager.serverAffStorage?.decodeString(a), ServerAffiliationInfo::class.java).testDelayMillis)

        // Removing by subid drops only b, and a stays selected.
        MmkvManager.removeServerViaSubid("s2")
        assertEquals(listOf(a), MmkvManager.decodeServerList())
        assertEquals(a, MmkvManager.mainStorage?.decodeString("SELECTED_SERVER"))
        val c = MmkvManager.encodeServerConfig(ServerConfig("C", "127.0.0.3", 1082, "free", "us", "s3"))
        // Removing the selected server's subid also clears SELECTED_SERVER and a's stored config,
        // while c stays.
        MmkvManager.removeServerViaSubid("s1")
        assertEquals(listOf(c), MmkvManager.decodeServerList())
        assertNull(MmkvManager.decodeServerConfig(a))
        assertTrue(MmkvManager.mainStorage?.decodeString("SELECTED_SERVER").isNullOrBlank())

        // After removing everything, the list is empty and c's config is gone too.
        MmkvManager.removeAllServer()
        assertEquals(emptyList<String>(), MmkvManager.decodeServerList())
        assertNull(MmkvManager.decodeServerConfig(c))
    }

    /**
     * requestedPermissions decides whether the package counts as an internet app; null means it
     * requests none.
     */
    private fun install(name: String, internet: Boolean) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        requestedPermissions = if (internet) arrayOf(Manifest.permission.INTERNET) else null
        applicationInfo = ApplicationInfo().apply { packageName = name }
    })

    /**
     * Returns the last value emitted during subscribe, so the OnSubscribe must emit on the
     * subscribing thread; otherwise null comes back.
     */
    private fun emitted(source: Observable.OnSubscribe<Any>): Any? {
        var value: Any? = null
        Observable.create(source).subscribe { value = it }
        return value
    }

    @Test fun appListHasInternetAppsMinusTheBypassSet() {
        install("com.example.browser", true)
        install("com.example.offline", false)
        install("com.example.chat", true)
        // The android package is expected in the list even without INTERNET, unlike
        // com.example.offline.
        install("android", false)
        AppManagerUtil.settingsStorage?.encode("pref_per_app_bypass_set", setOf("com.example.chat"))
        // Userinfo.apps is reset so this test's list is built from the packages installed here.
        Userinfo.apps = null
        val names = (emitted(AppListSubscribe(app)) as List<*>).map { (it as AppInfo).packageName }
        assertTrue(names.containsAll(listOf("com.example.browser", "android")))
        assertFalse(names.contains("com.example.offline"))
        assertFalse(names.contains("com.example.chat"))
    }

    /**
     * Of the four installed packages, the expected bypass set holds the two internet apps other
     * than the browser; the updater, lacking INTERNET, appears in neither list.
     */
    @Test fun bypassSetComesFromTheAssetAndFillsTheAppList() {
        install("com.android.providers.downloads", true)
        install("com.example.torrent.client", true)
        install("com.example.browser", true)
        install("com.android.updater", false)
        // The main screen stores the set for the VPN service, which hands it to the tunnel engine.
        Userinfo.islogin = "true"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val store = AppManagerUtil.settingsStorage!!
        val end = System.currentTimeMillis() + 8000
        // Polls for up to 8 s with plain sleeps and without idling the looper, until the set
        // appears in settings storage.
        while (store.decodeStringSet("pref_per_app_bypass_set") == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val bypass = setOf("com.android.providers.downloads", "com.example.torrent.client")
        assertEquals(bypass, store.decodeStringSet("pref_per_app_bypass_set"))
        // The browser stays in Userinfo.apps while the bypassed downloads provider is left out.
        val apps = Userinfo.apps!!.map { (it as AppInfo).packageName }
        assertTrue(apps.contains("com.example.browser"))
        assertFalse(apps.contains("com.android.providers.downloads"))
        // A stored server gives the service something to connect to when it is started.
        MmkvManager.encodeServerConfig(ServerConfig("A", "127.0.0.1", 1080, "free", "us"))
        Robolectric.buildService(XiaoyiVpnService::class.java).create().startCommand(0, 1)
        // bypass_apps in the engine's JSON config must hold exactly the stored set, regardless of
        // order.
        val config = JSONObject(TunnelEngine.config!!).getJSONArray("bypass_apps")
        assertEquals(bypass, (0 until config.length()).map { config.getString(it) }.toSet())
    }
}
