/*
 * Describes a referral promo read from JSON, with multiplier decoded by StringOrDoubleAdapter
 * instead of Gson's default number handling.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Fields without SerializedName use their property name as the JSON key.
 */
data class ActivePromoDto(
    val id: String,
    @SerializedName("name") val name: String,
    val description: String,
    @JsonAdapter(StringOrDoubleAdapter::class) val multiplier: Double,
    @SerializedName("ends_at") val endsAt: String,
    @SerializedName("is_active") val isActive: Boolean = true,
)
