/*
 * Pairs a user id with a share value; no range check is applied here.
 */
package com.raldenor.domain.referral.model

data class AddTeamMemberRequest(
    val userId: String,
    val sharePercent: Double
)
