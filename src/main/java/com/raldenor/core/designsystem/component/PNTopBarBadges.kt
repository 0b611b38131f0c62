package com.raldenor.core.designsystem.component

/**
 * Unread counts for the top bar badges. Each count defaults to zero.
 */
data class PNTopBarBadges(
    val inboxUnread: Int = 0,
    val supportUnread: Int = 0,
    val notifUnread: Int = 0
)
