/*
 * Holds one user's share percent and total earned amount as doubles, compared by value.
 */
package com.raldenor.domain.referral.model

data class MemberEarningsSummary(
    val userId: String,
    val sharePercent: Double,
    val totalEarned: Double,
)
