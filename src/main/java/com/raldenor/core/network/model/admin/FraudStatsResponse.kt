/*
 * Carries fraud statistics that Gson decodes from snake_case JSON keys: high, med and low counts,
 * frozen and blocked counts, and a list of per-type counts.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class FraudStatsResponse(
    @SerializedName("high_count") val highCount: Int = 0,
    @SerializedName("med_count") val medCount: Int = 0,
    @SerializedName("low_count") val lowCount: Int = 0,
    @SerializedName("frozen_count") val frozenCount: Int = 0,
    @SerializedName("blocked_count") val blockedCount: Int = 0,
    @SerializedName("by_type") val byType: List<FraudTypeItem> = emptyList()
)
