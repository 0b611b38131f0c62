/*
 * Holds referral teams with a count; absent fields default to empty.
 */
package com.raldenor.core.network.model.referral

data class TeamsListResponse(
    val teams: List<ReferralTeamResponse> = emptyList(),
    val count: Int = 0
)
