package com.raldenor.core.network.model.referral

/**
 * Response from the team-code endpoint.
 */
data class ReferralTeamCodeResponse(
    val code: String,
    val link: String? = null
)
