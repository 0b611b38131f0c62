/*
 * Badge data nested in other responses; snake_case keys map through SerializedName, the rest by
 * property name. Since every parameter has a default, missing counts read as zero and isActive as
 * true.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class NestedBadgeDto(
    val id: String? = null,
    val code: String? = null,
    val category: String? = null,
    val rarity: String? = null,
    @SerializedName("title_en") val titleEn: String? = null,
    @SerializedName("title_ru") val titleRu: String? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("xp_reward") val xpReward: Int = 0,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true
)
