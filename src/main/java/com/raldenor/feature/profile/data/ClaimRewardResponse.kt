/*
 * Reports earned XP and a message; level-up fields default to false and null.
 */
package com.raldenor.feature.profile.data

data class ClaimRewardResponse(
    val message: String,
    val xp_earned: Int,
    val level_up: Boolean? = false,
    val new_level: Int? = null,
)
