/*
 * Holds task items, a Long total, plus the limit and offset used.
 */
package com.raldenor.domain.server.model

data class PaginatedTasks(
    val tasks: List<AdminTask>,
    val total: Long,
    val limit: Int,
    val offset: Int
)
