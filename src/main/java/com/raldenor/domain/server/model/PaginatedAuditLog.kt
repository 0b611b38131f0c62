/*
 * Pairs a list of audit log entries with a Long total.
 */
package com.raldenor.domain.server.model

data class PaginatedAuditLog(
    val logs: List<AuditLogEntry>,
    val total: Long
)
