package com.raldenor.core.network.model.campaign

data class RejectCampaignApiRequest(
    val reason: String,
)
