/*
 * Maps a flow of cached gamification entities to GamificationData by sending upstream values
 * through the mapping collector.
 */
package com.raldenor.feature.dashboard.data

import com.raldenor.core.data.room.entity.CachedGamificationEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedGamificationMapFlow(private val upstream: Flow<CachedGamificationEntity?>) :
    Flow<GamificationData?> {
    override suspend fun collect(collector: FlowCollector<GamificationData?>) {
        // Each collect subscribes upstream again, and null values pass through as null.
        upstream.collect(
            ObserveCachedGamificationMapCollector(
                collector,
            ),
        )
    }
}
