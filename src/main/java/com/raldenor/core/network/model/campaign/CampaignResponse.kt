/*
 * Holds one campaign as decoded from JSON by Gson. Each property is bound to its snake_case key
 * through @SerializedName, so renaming a Kotlin property leaves its mapping intact. Timestamps,
 * status and adType stay raw strings, so parsing them or mapping them to richer types is left to
 * callers.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

/**
 * Credit amounts are Long. budgetCredits, spentCredits and cpmCredits are declared non-null, while
 * the daily budget, targeting lists, review details and start/end bounds are nullable and may be
 * absent.
 */
data class CampaignResponse(
    @SerializedName("id")              val id: String,
    @SerializedName("advertiser_id")   val advertiserId: String,
    @SerializedName("title")           val title: String,
    @SerializedName("description")     val description: String?,
    @SerializedName("ad_type")         val adType: String,
    @SerializedName("target_url")      val targetUrl: String?,
    @SerializedName("media_url")       val mediaUrl: String?,
    @SerializedName("target_countries") val targetCountries: List<String>?,
    @SerializedName("target_device_types") val targetDeviceTypes: List<String>?,
    @SerializedName("budget_credits")  val budgetCredits: Long,
    @SerializedName("spent_credits")   val spentCredits: Long,
    @SerializedName("cpm_credits")     val cpmCredits: Long,
    @SerializedName("daily_budget_credits") val dailyBudgetCredits: Long?,
    @SerializedName("status")          val status: String,
    @SerializedName("rejection_reason") val rejectionReason: String?,
    @SerializedName("reviewed_by")     val reviewedBy: String?,
    @SerializedName("reviewed_at")     val reviewedAt: String?,
    @SerializedName("start_at")        val startAt: String?,
    @SerializedName("end_at")          val endAt: String?,
    @SerializedName("created_at")      val createdAt: String,
    @SerializedName("updated_at")      val updatedAt: String,
)
