/*
 * Gson model for per-level referral statistics.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class LevelStatDto(
    val level: Int,
    @JsonAdapter(StringOrDoubleAdapter::class) val percentage: Double = 0.0,
    val referrals: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class) val earnings: Double = 0.0,
    @SerializedName("is_active") val isActive: Boolean = false
)
