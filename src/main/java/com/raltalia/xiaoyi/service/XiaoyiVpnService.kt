/*
 * Starts and stops the tunnel engine for the Android VPN service. onStartCommand reads the
 * selected server's GUID from main storage and decodes its config, and the service stops itself
 * when no config is found. Otherwise it gathers the routing, IPv6, sharing and per-app bypass
 * preferences from the SETTING store into one JSON object. That object goes through startService
 * to TunnelEngine.start. Teardown goes through TunnelEngine.stop, called from stopService or from
 * onDestroy.
 */
package com.raltalia.xiaoyi.service

import android.app.Service
import android.content.Intent
import android.net.VpnService
import com.google.gson.Gson
import com.raltalia.tunnel.TunnelEngine
import com.raltalia.xiaoyi.util.MmkvManager
import com.tencent.mmkv.MMKV

/**
 * The app's VPN service: hands the selected server (SELECTED_SERVER), the routing mode, SettingActivity's settings
 * and the apps that bypass the tunnel to the tunnel engine.
 */
class XiaoyiVpnService : VpnService(), ServiceControl {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val server = MmkvManager.decodeServerConfig(MmkvManager.mainStorage?.decodeString("SELECTED_SERVER") ?: "")
        if (server == null) {
            stopSelf()
            // START_NOT_STICKY keeps the system from recreating a service that has no server to
            // connect to.
            return START_NOT_STICKY
        }
        val settings = MMKV.mmkvWithID("SETTING")
        // These defaults apply to settings that were never saved: routing mode "3", speed on, IPv6
        // forwarding and proxy sharing off, and no bypassed apps.
        startService(Gson().toJson(mapOf("server" to server, "routing_mode" to settings.decodeString("pref_routing_mode", "3"),
                "speed_enabled" to settings.decodeBool("pref_speed_enabled", true),
                "forward_ipv6" to settings.decodeBool("pref_forward_ipv6", false),
                "proxy_sharing_enabled" to settings.decodeBool("pref_proxy_sharing_enabled", false),
                "bypass_apps" to settings.decodeStringSet("pref_per_app_bypass_set", emptySet()))))
        // START_STICKY lets the system recreate the service after it is killed, and onStartCommand
        // then reads storage again.
        return START_STICKY
    }

    override fun onDestroy() {
        TunnelEngine.stop()
        super.onDestroy()
    }

    override fun startService(parameters: String) {
        TunnelEngine.start(parameters)
    }

    override fun stopService() {
        TunnelEngine.stop()
        stopSelf()
    }

    override fun getService(): Service = this

    /**
     * VpnService.protect keeps this socket out of the VPN, so the engine's own traffic does not
     * loop back into the tunnel.
     */
    override fun vpnProtect(socket: Int): Boolean = protect(socket)
}
