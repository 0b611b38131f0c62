/*
 * Pairs an IP address with an integer score and country, all fields defaulting empty.
 */
package com.raldenor.domain.server.model

data class AdminSuspiciousIP(
    val ip: String = "",
    val score: Int = 0,
    val country: String = ""
)
