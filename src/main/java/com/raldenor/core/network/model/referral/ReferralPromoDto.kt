package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * DTO for a referral promotion.
 */
data class ReferralPromoDto(
    val id: String? = null,
    val name: String = "",
    val description: String? = null,
    val multiplier: Double = 1.0,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("is_active") val isActive: Boolean = false
)
