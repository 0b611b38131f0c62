/*
 * Holds admin users, a Long total, plus the limit and offset used.
 */
package com.raldenor.domain.server.model

data class PaginatedUsers(
    val users: List<AdminUser>,
    val total: Long,
    val limit: Int,
    val offset: Int
)
