/*
 * One rule-change history entry as Gson maps it, with ID, rule, action, status and creation time
 * as text.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

/**
 * applyChangeId is the only nullable field and holds another change's ID when present.
 */
data class UfwChangeDto(
    @SerializedName("id") val id: Long,
    @SerializedName("rule") val rule: String,
    @SerializedName("action") val action: String,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("apply_change_id") val applyChangeId: Long? = null
)
