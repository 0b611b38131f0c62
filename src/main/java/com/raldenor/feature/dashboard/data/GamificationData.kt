/*
 * Carries streak counts, multipliers and bonus progress against a target; only
 * streakProtectedByMaintenance has a default, which is false.
 */
package com.raldenor.feature.dashboard.data

data class GamificationData(
    val currentStreak: Int,
    val longestStreak: Int,
    val streakMultiplier: Float,
    val hasStreakBonus: Boolean,
    val bonusProgress: Int,
    val bonusTarget: Int,
    val bonusMultiplier: Float,
    val streakProtectedByMaintenance: Boolean = false
)
