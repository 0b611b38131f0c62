package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

/**
 * Body for updating a campaign. All fields are optional.
 */
data class UpdateCampaignApiRequest(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("ad_type") val adType: String? = null,
    @SerializedName("target_url") val targetUrl: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    @SerializedName("target_countries") val targetCountries: List<String>? = null,
    @SerializedName("target_device_types") val targetDeviceTypes: List<String>? = null,
    @SerializedName("budget_credits") val budgetCredits: Long? = null,
    @SerializedName("cpm_credits") val cpmCredits: Long? = null,
    @SerializedName("daily_budget_credits") val dailyBudgetCredits: Long? = null,
    @SerializedName("start_at") val startAt: String? = null,
    @SerializedName("end_at") val endAt: String? = null,
)
