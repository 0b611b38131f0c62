package com.raldenor.domain.referral.model

/**
 * Represents a request to add a team member
 */
data class TeamMemberRequest(
    val userId: String,
    val sharePercent: Double
)
