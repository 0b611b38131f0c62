/*
 * Module-internal link from a team id to its Double total earned.
 */
package com.raldenor.feature.referral

internal data class ReferralTeamStats(
    val teamId: String,
    val totalEarned: Double,
)
