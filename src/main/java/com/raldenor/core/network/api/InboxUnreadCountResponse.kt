package com.raldenor.core.network.api

/**
 * Unread and total inbox message counts.
 */
data class InboxUnreadCountResponse(
    val unread_count: Int,
    val total_count: Int,
)
