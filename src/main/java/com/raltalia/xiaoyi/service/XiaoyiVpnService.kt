package com.raltalia.xiaoyi.service

import android.app.Service
import android.content.Intent
import android.net.VpnService
import com.google.gson.Gson
import com.raltalia.tunnel.TunnelEngine
import com.raltalia.xiaoyi.util.MmkvManager
import com.tencent.mmkv.MMKV

/**
 * The app's VPN service: hands the selected server (SELECTED_SERVER) and the routing mode to the tunnel engine.
 */
class XiaoyiVpnService : VpnService(), ServiceControl {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val server = MmkvManager.decodeServerConfig(MmkvManager.mainStorage?.decodeString("SELECTED_SERVER") ?: "")
        if (server == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        val mode = MMKV.mmkvWithID("SETTING")?.decodeString("pref_routing_mode", "1") ?: "1"
        startService(Gson().toJson(mapOf("server" to server, "routing_mode" to mode)))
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

    override fun vpnProtect(socket: Int): Boolean = protect(socket)
}
