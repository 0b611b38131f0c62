/*
 * Queue entries plus a total stored apart from the list's size.
 */
package com.raldenor.domain.server.model

data class SupportQueueResult(
    val conversations: List<SupportQueueEntry>,
    val total: Int
)
