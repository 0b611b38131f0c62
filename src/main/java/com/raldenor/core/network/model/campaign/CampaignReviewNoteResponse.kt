/*
 * Carries one moderator note on a campaign, decoded by Gson from snake_case JSON keys, with
 * createdAt kept as an unparsed string.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class CampaignReviewNoteResponse(
    @SerializedName("id")           val id: String,
    @SerializedName("campaign_id")  val campaignId: String,
    @SerializedName("moderator_id") val moderatorId: String,
    @SerializedName("note")         val note: String,
    @SerializedName("created_at")   val createdAt: String,
)
