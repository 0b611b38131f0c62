package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/** Single streak multiplier tier. */
data class StreakMultiplierTierDto(
    val id: String? = null,
    @SerializedName("min_streak") val minStreak: Int = 0,
    @SerializedName("max_streak") val maxStreak: Int? = null,
    @field:JsonAdapter(StringOrDoubleAdapter::class)
    val multiplier: Double = 1.0,
    @SerializedName("title_en") val titleEn: String? = null,
    @SerializedName("title_ru") val titleRu: String? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
