package com.raldenor.domain.referral.model

/** Referral team group. */
data class ReferralTeamGroup(
    val id: String,
    val name: String,
    val description: String?,
    val createdBy: String,
    val isActive: Boolean,
    val members: List<ReferralTeamMember> = emptyList(),
    val code: ReferralTeamCode? = null,
    val createdAt: String,
    val updatedAt: String,
)
