/*
 * Holds one ping outcome: a Boolean type flag plus time and TTL kept as text.
 */
package com.raltalia.xiaoyi.util

data class PingResult(
    val type: Boolean,
    val time:String,
    val ttl:String,
)
