/*
 * Describes one ad assigned to a node, joining the campaign's creative fields with impression
 * targets and delivery counts.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

/**
 * Only description, mediaUrl and targetUrl are nullable; the IDs, title, adType and both
 * impression counts are declared non-null.
 */
data class ProviderAdResponse(
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("campaign_id") val campaignId: String,
    @SerializedName("node_id") val nodeId: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String?,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("media_url") val mediaUrl: String?,
    @SerializedName("target_url") val targetUrl: String?,
    @SerializedName("impressions_target") val impressionsTarget: Int,
    @SerializedName("impressions_delivered") val impressionsDelivered: Int,
)
