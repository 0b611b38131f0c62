/*
 * Describes one login session of a user, linked to the account by userId, with device, network and
 * activity details.
 */
package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

/**
 * Of the device fields only ipAddress is required; deviceName, deviceType and userAgent may be
 * null.
 */
data class UserSession(
    val id: UUID,
    val userId: UUID,
    val deviceName: String?,
    val deviceType: String?,
    val ipAddress: String,
    val userAgent: String?,
    val lastActiveAt: LocalDateTime,
    val createdAt: LocalDateTime,
    val isCurrent: Boolean
)
