/*
 * Reads open and history orders for one market, writes both lists into the live orders section or
 * marks it failed, then syncs stop-phase reads.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.loadLiveOrders(
    repository: ExchangeOrdersRepository,
    marketId: String,
    rev: Long,
) {
    // Both halves are read one after the other; if either fails, the whole
    // orders section is marked as failed.
    val openResult = repository.listOrders("open", marketId)
    val historyResult = repository.listOrders("history", marketId)
    // Checked after both reads, so a newer revision or a switched market drops both results.
    if (rev != revision || mutableState.value.live?.market?.marketId != marketId) return
    val open = openResult.getOrNull()
    val history = historyResult.getOrNull()
    updateLive {
        if (open != null && history != null) {
            it.copy(
                orders = it.orders.copy(
                    loading = false,
                    error = false,
                    loaded = true,
                    open = open.orders,
                    history = history.orders,
                ),
            )
        } else {
            it.copy(orders = it.orders.copy(loading = false, error = true))
        }
    }
    // Runs after either outcome, but only when the guard above let the update through.
    syncStopPhaseReads()
}
