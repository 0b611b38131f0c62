/*
 * Describes one audit record, where adminEmail and resourceId may be null.
 */
package com.raldenor.feature.admin

data class AuditLogItem(
    val id: String,
    val adminEmail: String?,
    val action: String,
    val resourceType: String,
    val resourceId: String?,
    val createdAt: Long
)
