/*
 * Holds a provider's is_active flag and bandwidth_percent value, parsed from JSON by Gson.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class ProviderSettingsResponse(
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("bandwidth_percent") val bandwidthPercent: Int
)
