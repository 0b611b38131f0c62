package com.raldenor.app

/**
 * Aggregated unread counts for unified bottom navigation tabs.
 */
data class UnifiedNavBadges(
    val inboxUnread: Int = 0,
    val messengerUnread: Int = 0,
    val supportUnread: Int = 0,
    val notifUnread: Int = 0,
    val messengerActiveConversations: Int = 0,
)
