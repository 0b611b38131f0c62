/*
 * Carries one referral code and its link-click, registration and conversion counts as read from
 * JSON, with getReferralUrl choosing which of the two link fields to hand out.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Referral code with its click, registration and conversion counters; every field has a default.
 */
data class ReferralCodeResponse(
    val id: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    val code: String = "",
    @SerializedName("link_clicks") val linkClicks: Int = 0,
    val registrations: Int = 0,
    val conversions: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("referral_link") val referralLink: String? = null,
    val link: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
) {
    /**
     * Prefers referralLink, falls back to link, and returns an empty string when both are null, so
     * callers never get null; for example, referralLink null and link set returns link.
     */
    fun getReferralUrl(): String = referralLink ?: link ?: ""
}
