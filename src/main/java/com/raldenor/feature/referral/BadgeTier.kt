/*
 * Lists five badge tiers for ReferralBadge.tier; declaration order sets each constant's ordinal
 * and comparison order.
 */
package com.raldenor.feature.referral

/**
 * Badge tiers.
 */
enum class BadgeTier {
    BRONZE,
    SILVER,
    GOLD,
    PLATINUM,
    DIAMOND
}
