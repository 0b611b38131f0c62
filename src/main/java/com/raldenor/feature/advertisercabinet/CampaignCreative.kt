package com.raldenor.feature.advertisercabinet

/** Creative attached to a campaign: its media type and display name. */
data class CampaignCreative(
    val type: CreativeType,
    val name: String,
)
