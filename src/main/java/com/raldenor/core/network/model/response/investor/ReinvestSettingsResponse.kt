/*
 * Reinvestment settings that fall back to these defaults when keys are missing: disabled, 50
 * percent reinvested, a 100 USD minimum threshold and a one-year target.
 */
package com.raldenor.core.network.model.response.investor

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReinvestSettingsResponse(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("reinvest_percent")
    val reinvestPercent: Int = 50,
    @SerializedName("min_threshold_usd")
    val minThresholdUsd: Double = 100.0,
    @SerializedName("target_years")
    val targetYears: Int = 1
)
