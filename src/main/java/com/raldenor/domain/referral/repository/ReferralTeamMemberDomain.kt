/*
 * A member entry of ReferralTeamDomain; its share percentage is kept as a Double.
 */
package com.raldenor.domain.referral.repository

data class ReferralTeamMemberDomain(
    val id: String,
    val userId: String,
    val role: String,
    val sharePercent: Double,
    val joinedAt: String
)
