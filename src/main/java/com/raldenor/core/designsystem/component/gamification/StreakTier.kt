/*
 * Holds one streak threshold in days with its XP multiplier, display name and emoji.
 */
package com.raldenor.core.designsystem.component.gamification

data class StreakTier(
    val days: Int,
    val multiplier: Float,
    val name: String,
    val emoji: String
)
