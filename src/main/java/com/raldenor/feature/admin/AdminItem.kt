/*
 * Immutable record of one account; email, display name and last login may be null.
 */
package com.raldenor.feature.admin

data class AdminItem(
    val id: String,
    val email: String?,
    val displayName: String?,
    val role: String,
    val isActive: Boolean,
    val lastLoginAt: Long?,
    val createdAt: Long
)
