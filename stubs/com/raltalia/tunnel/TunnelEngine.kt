// Stand-in for the tunnel/proxy engine that a real build bundles as a native library (a host these machines
// lack). It takes the config that the app's own VPN service (service/XiaoyiVpnService) hands it and reports
// whether it is running; it opens no tunnel and moves no traffic.
package com.raltalia.tunnel

object TunnelEngine {
    @Volatile
    var config: String? = null
        private set

    val isRunning: Boolean
        get() = config != null

    fun start(config: String) {
        this.config = config
    }

    fun stop() {
        config = null
    }
}
