package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Null fields are left out of the JSON body, so the server keeps their current values.
 */
data class UpdateMessageRequest(
    val title: String? = null,
    val body: String? = null,
    @SerializedName("is_active")
    val isActive: Boolean? = null,
    @SerializedName("start_at")
    val startAt: String? = null,
    @SerializedName("end_at")
    val endAt: String? = null,
    val priority: Int? = null,
)
