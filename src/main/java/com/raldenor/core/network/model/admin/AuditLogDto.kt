/*
 * Gson model of one audit log entry, mapping snake_case JSON keys to camelCase properties.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Only id, adminId, action, resourceType and createdAt are non-null; details holds arbitrary JSON,
 * in which Gson reads numbers as Double.
 */
data class AuditLogDto(
    val id: String,
    @SerializedName("admin_id")
    val adminId: String,
    @SerializedName("admin_email")
    val adminEmail: String?,
    val action: String,
    @SerializedName("resource_type")
    val resourceType: String,
    @SerializedName("resource_id")
    val resourceId: String?,
    val details: Map<String, Any?>?,
    @SerializedName("ip_address")
    val ipAddress: String?,
    @SerializedName("user_agent")
    val userAgent: String?,
    @SerializedName("created_at")
    val createdAt: String
)
