/*
 * Immutable snapshot of inbox messages, active filter, error, unread count and paging status, with
 * separate flags telling a first load, a pull refresh and a next-page load apart; new states are
 * produced with copy.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.network.api.InboxMessageDto

data class NotifCenterState(
    val items: List<InboxMessageDto> = emptyList(),
    val filter: NotifFilter = NotifFilter.ALL,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val unreadCount: Int = 0,
    /** More pages exist on the server (items.size < total). */
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
)
