/*
 * A team member's user, role, sharePercent as a Double, and textual join time.
 */
package com.raldenor.feature.referral

data class ReferralTeamMember(
    val id: String,
    val userId: String,
    val role: String,
    val sharePercent: Double,
    val joinedAt: String,
)
