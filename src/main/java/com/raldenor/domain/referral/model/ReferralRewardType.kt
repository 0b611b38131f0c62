/*
 * Names the reward kinds and maps text codes, including aliases, onto them.
 */
package com.raldenor.domain.referral.model

/**
 * Referral reward types.
 */
enum class ReferralRewardType {
    PNODE,
    MULTIPLIER_BOOST,
    BADGE,
    XP_BONUS;

    companion object {
        fun fromString(value: String): ReferralRewardType {
            // Uppercasing makes matching case-insensitive, so "xp" hits the XP alias; any
            // unrecognised code defaults to PNODE and never throws.
            return when (value.uppercase()) {
                "PNODE" -> PNODE
                "BONUS_USD" -> PNODE  // Map BONUS_USD to PNODE
                "MULTIPLIER_BOOST" -> MULTIPLIER_BOOST
                "BADGE" -> BADGE
                "XP_BONUS" -> XP_BONUS
                "XP" -> XP_BONUS  // Map XP to XP_BONUS
                else -> PNODE
            }
        }
    }
}
