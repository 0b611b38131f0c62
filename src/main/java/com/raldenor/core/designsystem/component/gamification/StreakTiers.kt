/*
 * Defines the fixed ladder of streak tiers and finds where a day count falls on it. Both lookups
 * depend on the list staying sorted by ascending days.
 */
package com.raldenor.core.designsystem.component.gamification

object StreakTiers {
    val tiers = listOf(
        StreakTier(1, 1.0f, "Starting", "🔥"),
        StreakTier(3, 1.05f, "Warming Up", "🔥"),
        StreakTier(7, 1.10f, "On Fire", "🔥🔥"),
        StreakTier(14, 1.15f, "Blazing", "🔥🔥🔥"),
        StreakTier(30, 1.25f, "Inferno", "🌟"),
        StreakTier(60, 1.50f, "Legendary", "👑"),
        StreakTier(100, 2.00f, "Immortal", "💎")
    )

    /**
     * Get current and next streak tiers.
     */
    fun getCurrentTier(days: Int): StreakTier {
        // Picks the highest tier whose threshold is reached, so 10 days gives the 7-day tier. Zero
        // or negative days match nothing and fall back to the 1-day tier.
        return tiers.lastOrNull { days >= it.days } ?: tiers.first()
    }

    fun getNextTier(days: Int): StreakTier? {
        // Returns the first tier not yet reached, so 10 days gives the 14-day tier. From 100 days
        // on no tier is left, and null is returned.
        return tiers.firstOrNull { days < it.days }
    }
}
