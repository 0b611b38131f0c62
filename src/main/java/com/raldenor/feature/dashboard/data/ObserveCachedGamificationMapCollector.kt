package com.raldenor.feature.dashboard.data

import com.raldenor.core.data.room.entity.CachedGamificationEntity

import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedGamificationMapCollector<T>(private val collector: FlowCollector<GamificationData?>) :
    FlowCollector<T> {
    /**
     * A null entity emits null. Only the streak fields come from the cache.
     */
    override suspend fun emit(value: T) {
        (value as CachedGamificationEntity?)?.let {
            // Bonus progress 0 of 100 and multiplier 1.0 are fixed defaults. The bonus flag is
            // derived: a multiplier of 1.5 gives true and 1.0 gives false.
            GamificationData(
                currentStreak = it.currentStreak,
                longestStreak = it.longestStreak,
                streakMultiplier = it.streakMultiplier,
                hasStreakBonus = it.streakMultiplier > 1.0f,
                bonusProgress = 0,
                bonusTarget = 100,
                bonusMultiplier = 1.0f,
            )
        }.let {
            collector.emit(it)
        }
    }
}
