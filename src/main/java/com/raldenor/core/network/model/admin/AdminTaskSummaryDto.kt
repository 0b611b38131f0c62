/*
 * A shorter task record with only id, type, status and creation time.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminTaskSummaryDto(
    val id: String,
    val type: String,
    val status: String,
    @SerializedName("created_at") val createdAt: String
)
