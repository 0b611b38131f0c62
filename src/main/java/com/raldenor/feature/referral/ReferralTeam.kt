/*
 * Referral team snapshot with its member list; code may be null, createdAt is text.
 */
package com.raldenor.feature.referral

data class ReferralTeam(
    val id: String,
    val name: String,
    val description: String,
    val createdBy: String,
    val isActive: Boolean,
    val members: List<ReferralTeamMember>,
    val code: String?,
    val createdAt: String,
)
