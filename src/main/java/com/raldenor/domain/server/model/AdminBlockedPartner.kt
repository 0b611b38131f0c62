/*
 * Record of a blocked partner; every field defaults to empty text or zero.
 */
package com.raldenor.domain.server.model

data class AdminBlockedPartner(
    val userId: String = "",
    val email: String = "",
    val fraudSignals: Int = 0,
    val blockedAt: String = ""
)
