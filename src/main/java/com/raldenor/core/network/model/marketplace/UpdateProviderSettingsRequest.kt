package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Update Provider Settings Request
 */
data class UpdateProviderSettingsRequest(
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("bandwidth_percent")
    val bandwidthPercent: Int
)
