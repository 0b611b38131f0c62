/*
 * Models a provider's earnings summary as Gson parses it, with each property mapped from a
 * snake_case JSON key.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Each Double property is read through StringOrDoubleAdapter rather than Gson's default number
 * handling, while totalOrders and activeAssignments are plain Ints. The 0.0 defaults on hourlyRate
 * and debt apply when the class is built in Kotlin code without those arguments.
 */
data class ProviderEarningsResponse(
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_earned") val totalEarned: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("pending_earnings") val pendingEarnings: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("today_earned") val todayEarned: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("week_earned") val weekEarned: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("month_earned") val monthEarned: Double,
    @SerializedName("total_orders") val totalOrders: Int,
    @SerializedName("active_assignments") val activeAssignments: Int,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("average_rating") val averageRating: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("hourly_rate") val hourlyRate: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("debt") val debt: Double = 0.0,
)
