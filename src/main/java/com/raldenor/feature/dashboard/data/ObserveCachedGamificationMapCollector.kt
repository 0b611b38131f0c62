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
            // Reputation 0, SLA 100 and cost factor 1.0 are fixed defaults. The bonus flag is
            // derived: a multiplier of 1.5 gives true and 1.0 gives false.
            GamificationData(
                currentStreak = it.currentStreak,
                longestStreak = it.longestStreak,
                streakMultiplier = it.streakMultiplier,
                streakBonusEligible = it.streakMultiplier > 1.0f,
                reputationScore = 0,
                slaScore = 100,
                costOptimizationFactor = 1.0f,
            )
        }.let {
            collector.emit(it)
        }
    }
}
