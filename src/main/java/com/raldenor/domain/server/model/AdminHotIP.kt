/*
 * Holds one IP's request count, country and last-seen text; every field defaults to empty or zero.
 */
package com.raldenor.domain.server.model

data class AdminHotIP(
    val ip: String = "",
    val requestCount: Int = 0,
    val country: String = "",
    val lastSeen: String = "",
)
