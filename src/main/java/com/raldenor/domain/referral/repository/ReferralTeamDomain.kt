/*
 * A referral team as returned by createTeam and getMyTeams, with its members and an optional code.
 */
package com.raldenor.domain.referral.repository

data class ReferralTeamDomain(
    val id: String,
    val name: String,
    val description: String,
    val createdBy: String,
    val isActive: Boolean,
    val members: List<ReferralTeamMemberDomain>,
    val code: String?,
    val createdAt: String
)
