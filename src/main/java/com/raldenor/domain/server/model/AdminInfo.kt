/*
 * Admin account record with role, permissions and active flag; email, display name and last login
 * may be null.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class AdminInfo(
    val id: String,
    val email: String?,
    val displayName: String?,
    val role: String,
    val permissions: List<String>,
    val isActive: Boolean,
    val lastLoginAt: Instant?,
    val createdAt: Instant,
)
