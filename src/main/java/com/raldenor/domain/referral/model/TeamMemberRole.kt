/*
 * Pairs each team member role with a readable display label.
 */
package com.raldenor.domain.referral.model

/**
 * Team member role
 */
enum class TeamMemberRole(val displayName: String) {
    OWNER("Owner"),
    MEMBER("Member")
}
