/*
 * Holds one node's measured delay in milliseconds, zero by default.
 */
package com.raltalia.xiaoyi.dto

data class ServerAffiliationInfo(var testDelayMillis: Long = 0L)
