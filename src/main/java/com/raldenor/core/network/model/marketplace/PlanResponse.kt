/*
 * Describes a plan's resource sizes and its hourly, weekly and monthly prices, as nested in
 * OrderResponse.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Prices stay strings with no adapter, unlike OrderResponse's Doubles, so they must be parsed
 * before arithmetic.
 */
data class PlanResponse(
    val id: String,
    val name: String,
    @SerializedName("display_name")
    val displayName: String,
    val description: String?,
    @SerializedName("ram_mb")
    val ramMb: Int,
    @SerializedName("storage_gb")
    val storageGb: Int,
    @SerializedName("cpu_percent")
    val cpuPercent: Int,
    @SerializedName("price_week")
    val priceWeek: String,
    @SerializedName("price_month")
    val priceMonth: String,
    @SerializedName("price_hour")
    val priceHour: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("sort_order")
    val sortOrder: Int
)
