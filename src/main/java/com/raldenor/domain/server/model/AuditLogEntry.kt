/*
 * Immutable audit record of one admin action on a resource; resource id, details, IP and email may
 * be null.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class AuditLogEntry(
    val id: String,
    val adminId: String,
    val adminEmail: String?,
    val action: String,
    val resourceType: String,
    val resourceId: String?,
    val details: Map<String, Any?>?,
    val ipAddress: String?,
    val createdAt: Instant
)
