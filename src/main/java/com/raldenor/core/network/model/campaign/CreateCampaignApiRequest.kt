/*
 * Holds the JSON body for creating a campaign, with Gson mapping each property to its snake_case
 * key.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

/**
 * Callers must give title, budgetCredits and cpmCredits; adType defaults to banner and all other
 * fields to null. Schedule times are plain strings.
 */
data class CreateCampaignApiRequest(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("ad_type") val adType: String = "banner",
    @SerializedName("target_url") val targetUrl: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    @SerializedName("target_countries") val targetCountries: List<String>? = null,
    @SerializedName("target_device_types") val targetDeviceTypes: List<String>? = null,
    @SerializedName("budget_credits") val budgetCredits: Long,
    @SerializedName("cpm_credits") val cpmCredits: Long,
    @SerializedName("daily_budget_credits") val dailyBudgetCredits: Long? = null,
    @SerializedName("start_at") val startAt: String? = null,
    @SerializedName("end_at") val endAt: String? = null,
)
