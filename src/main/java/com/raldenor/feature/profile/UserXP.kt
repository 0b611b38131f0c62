package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

data class UserXP(
    val userId: UUID,
    val totalXP: Long,
    val currentLevel: Int,
    val xpToNextLevel: Int,
    val updatedAt: LocalDateTime
) {
    /** XP needed for the current level start. */
    val xpForCurrentLevel: Long get() = (currentLevel.toLong() * currentLevel * 100)
    /** XP needed to reach next level. */
    val xpForNextLevel: Long get() = ((currentLevel + 1).toLong() * (currentLevel + 1) * 100)
    /** Progress toward next level (0.0 to 1.0). */
    val progressPercent: Float get() {
        val range = xpForNextLevel - xpForCurrentLevel
        val progress = totalXP - xpForCurrentLevel
        // Level n starts at n*n*100 XP, so level 2 spans 400 to 900 and 650 XP gives 0.5. Range is
        // non-positive only for negative levels.
        return if (range > 0) (progress.toFloat() / range).coerceIn(0f, 1f) else 0f
    }
}
