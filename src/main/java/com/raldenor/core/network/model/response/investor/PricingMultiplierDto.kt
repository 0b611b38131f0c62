/*
 * Describes pricing for one duration in years: a multiplier that defaults to 1.0, which leaves the
 * price unchanged, and a USD cost per one percent that is zero when missing.
 */
package com.raldenor.core.network.model.response.investor

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PricingMultiplierDto(
    @SerializedName("years")
    val years: Int = 0,
    @SerializedName("multiplier")
    val multiplier: Double = 1.0,
    @SerializedName("cost_per_1_percent_usd")
    val costPer1PercentUsd: Double = 0.0
)
