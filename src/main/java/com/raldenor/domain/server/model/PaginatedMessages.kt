/*
 * Pairs a list of in-app messages with a Long total count.
 */
package com.raldenor.domain.server.model

data class PaginatedMessages(
    val messages: List<InAppMessage>,
    val total: Long
)
