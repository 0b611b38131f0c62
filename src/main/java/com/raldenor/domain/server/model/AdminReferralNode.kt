/*
 * Immutable value for one node of a referral tree: its level, referral counts, earnings, status,
 * and whether it has children.
 */
package com.raldenor.domain.server.model

data class AdminReferralNode(
    val id: String,
    val userId: String,
    val nickname: String,
    val level: Int,
    val directReferrals: Int,
    val totalTeamSize: Int,
    val totalEarnings: Double,
    val hasChildren: Boolean,
    val status: String
)
