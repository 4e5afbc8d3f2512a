/*
 * Contract to start with parameters, stop and fetch a Service, and to pass integer sockets to
 * vpnProtect.
 */
package com.raltalia.xiaoyi.service

import android.app.Service

interface ServiceControl {
    fun startService(parameters: String)
    fun stopService()
    fun getService(): Service
    fun vpnProtect(socket: Int): Boolean
}
