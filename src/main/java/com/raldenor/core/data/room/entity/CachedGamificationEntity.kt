/*
 * Room row caching XP, level and streak figures.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 1, every instance built without an explicit id uses the same key. A
 * default record starts at level 1, needs 100 XP for the next level and has a 1x streak
 * multiplier.
 */
@Entity(tableName = "cached_gamification")
data class CachedGamificationEntity(
    @PrimaryKey
    val id: Int = 1,
    val totalXP: Int = 0,
    val currentLevel: Int = 1,
    val xpForCurrentLevel: Int = 0,
    val xpForNextLevel: Int = 100,
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val streakMultiplier: Float = 1f,
    val updatedAt: Long = System.currentTimeMillis()
)
