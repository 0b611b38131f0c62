/*
 * Enumerates the reward kinds used by the referral feature.
 */
package com.raldenor.feature.referral

enum class RewardType {
    PNODE,
    MULTIPLIER_BOOST,
    BADGE,
    XP_BONUS
}
