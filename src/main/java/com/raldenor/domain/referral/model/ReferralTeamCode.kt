package com.raldenor.domain.referral.model

/** Referral code of a referral team. */
data class ReferralTeamCode(
    val id: String,
    val teamId: String,
    val code: String,
    val isActive: Boolean,
    val usesCount: Int,
    val createdAt: String,
)
