/*
 * Pairs a device fingerprint with an integer score and last-seen text, defaulting empty.
 */
package com.raldenor.domain.server.model

data class AdminSuspiciousDevice(
    val fingerprint: String = "",
    val score: Int = 0,
    val lastSeen: String = ""
)
