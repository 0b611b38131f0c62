/*
 * Immutable record of one user login event, with address, optional agent and timestamp.
 */
package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

data class LoginEvent(
    val id: UUID,
    val userId: UUID,
    val eventType: String,
    val ipAddress: String,
    val userAgent: String?,
    val createdAt: LocalDateTime
)
