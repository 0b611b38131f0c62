/*
 * Bundles a group name, an optional description and the member requests for a new team group.
 */
package com.raldenor.domain.referral.model

data class CreateTeamGroupRequest(
    val name: String,
    val description: String? = null,
    val members: List<TeamMemberRequest>
)
