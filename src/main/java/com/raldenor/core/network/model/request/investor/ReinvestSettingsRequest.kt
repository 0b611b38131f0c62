/*
 * Gson request body that saves reinvest settings: an on/off switch, a whole-number percent, a
 * minimum USD threshold and the target years.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class ReinvestSettingsRequest(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("reinvest_percent") val reinvestPercent: Int,
    @SerializedName("min_threshold_usd") val minThresholdUsd: Double,
    @SerializedName("target_years") val targetYears: Int
)
