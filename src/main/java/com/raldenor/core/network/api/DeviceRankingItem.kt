/*
 * Maps one ranked node's snake_case JSON keys onto camelCase Kotlin properties through Gson's
 * SerializedName annotations.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so every value must be supplied when the class is constructed.
 */
data class DeviceRankingItem(
    @SerializedName("node_id") val nodeId: String,
    @SerializedName("node_name") val nodeName: String,
    @SerializedName("total_earned") val totalEarned: Double,
    @SerializedName("hours_active") val hoursActive: Double,
    @SerializedName("earnings_per_hour") val earningsPerHour: Double,
)
