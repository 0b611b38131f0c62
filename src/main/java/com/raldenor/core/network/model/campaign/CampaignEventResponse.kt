/*
 * Gson fills one event record from JSON, mapping snake_case keys onto camelCase properties.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class CampaignEventResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("campaign_id")
    val campaignId: String,
    @SerializedName("event_type")
    val eventType: String,
    @SerializedName("actor_id")
    val actorId: String?,
    @SerializedName("details")
    val details: Map<String, Any>?,
    @SerializedName("created_at")
    val createdAt: String
)
