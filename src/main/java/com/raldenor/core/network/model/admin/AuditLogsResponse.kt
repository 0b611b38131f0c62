/*
 * One page of audit entries, plus the total count, limit and offset.
 */
package com.raldenor.core.network.model.admin

data class AuditLogsResponse(
    val logs: List<AuditLogDto>,
    val total: Long,
    val limit: Int,
    val offset: Int
)
