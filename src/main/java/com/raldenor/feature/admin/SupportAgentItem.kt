/*
 * A support agent's presence and optional display name, with a concurrent-conversation limit and
 * current load.
 */
package com.raldenor.feature.admin

data class SupportAgentItem(
    val id: String,
    val userId: String,
    val displayName: String?,
    val isOnline: Boolean,
    val maxConcurrent: Int,
    val activeConversations: Int,
)
