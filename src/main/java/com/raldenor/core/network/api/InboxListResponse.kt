/*
 * One inbox page of messages with total, unread, limit and offset values.
 */
package com.raldenor.core.network.api

data class InboxListResponse(
    val messages: List<InboxMessageDto>,
    val total: Int,
    val unread: Int,
    val limit: Int,
    val offset: Int
)
