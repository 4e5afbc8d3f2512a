/*
 * Checks whether a host is reachable with a single run of the external ping command, and pulls the
 * round-trip time and TTL out of its printed output.
 */
package com.raltalia.xiaoyi.util

import java.util.Locale
import java.util.concurrent.TimeUnit

object NetworkUtils {
    private val TIME = Regex("time=([0-9.]+) ms")
    private val TTL = Regex("ttl=([0-9]+)")

    /**
     * One ICMP echo through the system ping tool; an address that does not answer gives type false.
     */
    fun ping(ip: String): PingResult {
        try {
            val process = ProcessBuilder("ping", "-c", "1", "-W", "1", ip).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            // readText has already blocked until the output closed, so this only limits the wait
            // for the process to exit.
            process.waitFor(3, TimeUnit.SECONDS)
            val time = TIME.find(output)?.groupValues?.get(1)
            if (time != null) {
                // For example, "time=12.34 ms" becomes "12.3 ms". The TTL is empty when the output
                // has no ttl= field.
                return PingResult(true, String.format(Locale.US, "%.1f ms", time.toDouble()), TTL.find(output)?.groupValues?.get(1) ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PingResult(false, "", "")
    }
}
