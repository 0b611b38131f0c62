/*
 * Reports the available count for one plan, read from snake_case JSON keys through
 * @SerializedName.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class AvailabilityResponse(
    @SerializedName("plan_id") val planId: String,
    @SerializedName("plan_name") val planName: String,
    @SerializedName("available_count") val availableCount: Int
)
