package com.raltalia.xiaoyi.dto

/**
 * One node as MmkvManager stores it: the address the VPN service connects to, and the subscription it came from.
 */
data class ServerConfig(
    var remarks: String = "",
    var address: String = "",
    var port: Int = 0,
    var type: String = "",
    var source: String = "",
    var subscriptionId: String = "",
)
