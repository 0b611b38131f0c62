/*
 * Carries a user by required id, with optional names, avatar URL and level.
 */
package com.raldenor.feature.inbox

data class ProfileSheetUser(
    val userId: String,
    val username: String?,
    val displayName: String?,
    val avatarUrl: String?,
    val level: Int?
)
