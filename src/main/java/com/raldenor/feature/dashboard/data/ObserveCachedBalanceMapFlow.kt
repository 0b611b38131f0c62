/*
 * Maps a flow of cached balance entities to BalanceData by wrapping each downstream collector.
 */
package com.raldenor.feature.dashboard.data

import com.raldenor.core.data.room.entity.CachedBalanceEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedBalanceMapFlow(private val upstream: Flow<CachedBalanceEntity?>) :
    Flow<BalanceData?> {
    override suspend fun collect(collector: FlowCollector<BalanceData?>) {
        // The flow is cold: each collect call subscribes to upstream again.
        upstream.collect(
            ObserveCachedBalanceMapCollector(
                collector,
            ),
        )
    }
}
