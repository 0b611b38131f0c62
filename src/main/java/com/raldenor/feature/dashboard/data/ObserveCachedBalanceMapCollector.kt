/*
 * Adapts a BalanceData collector to accept cached balance entities, converting each one before
 * passing it on.
 */
package com.raldenor.feature.dashboard.data

import com.raldenor.core.data.room.entity.CachedBalanceEntity

import java.math.BigDecimal

import kotlinx.coroutines.flow.FlowCollector

class ObserveCachedBalanceMapCollector<T>(private val collector: FlowCollector<BalanceData?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        (value as CachedBalanceEntity?)?.let {
            // A missing or unparsable string becomes zero; for example, "abc" gives
            // BigDecimal.ZERO.
            BalanceData(
                it.balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
                it.pendingEarnings?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
            )
        }.let {
            // A null entity is passed on as null, not skipped.
            collector.emit(it)
        }
    }
}
