/*
 * Gson model of one conversation audit entry, listed by ConversationAuditResponse.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class ConversationAuditEntryDto(
    val id: String,
    val action: String,
    @SerializedName("changed_by") val changedBy: String?,
    @SerializedName("created_at") val createdAt: String,
    val details: Map<String, String>?
)
