package com.raldenor.domain.referral.model

/** Member in a referral team. */
data class ReferralTeamMember(
    val id: String,
    val teamId: String,
    val userId: String,
    val role: TeamMemberRole,
    val sharePercent: Double,
    val joinedAt: String,
)
