package com.raldenor.domain.referral.repository

/**
 * Domain-level referral team stats.
 */
data class ReferralTeamStatsDomain(val teamId: String, val totalEarned: Double)
