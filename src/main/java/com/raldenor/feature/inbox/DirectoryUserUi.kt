/*
 * A directory row with level, online flag and an optional relation string.
 */
package com.raldenor.feature.inbox

data class DirectoryUserUi(
    val id: String,
    val displayName: String,
    val username: String,
    val messengerHandle: String,
    val avatarUrl: String?,
    val level: Int,
    val isOnline: Boolean,
    val relation: String?
)
