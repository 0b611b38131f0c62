/*
 * Holds one node's row in admin listings, read from snake_case JSON; lastSeenAt may be null.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminNodeSummaryDto(
    val id: String,
    val name: String,
    val status: String,
    @SerializedName("reliability_score") val reliabilityScore: Double,
    @SerializedName("last_seen_at") val lastSeenAt: String?,
)
