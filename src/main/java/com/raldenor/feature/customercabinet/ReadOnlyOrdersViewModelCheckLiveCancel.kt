/*
 * Merges recovered cancel receipts into the live orders view. The result is dropped if the
 * revision or live binding changed while the repository call was suspended.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.checkLiveCancel(
    repository: ExchangeOrdersRepository,
    rev: Long
) {
    val result = repository.recoverCancels()
    if (rev != revision || !liveBound()) return
    val receipts = result.getOrNull().orEmpty()
    val read = receipts.associate { it.orderId to cancelOutcome(it.state) }
    val outcome = if (result.isFailure) {
        SimpleCancelOutcome.UNKNOWN
    } else unresolvedCancel(read.values) ?: read.values.firstOrNull()
    updateLive { current ->
        val orders = current.orders
        // On failure every existing outcome is kept; otherwise UNKNOWN or REQUESTED entries whose
        // ids are absent from the receipts are dropped.
        val kept = if (result.isFailure) orders.cancelOutcome else
            orders.cancelOutcome.filterNot { (id, value) ->
                id !in read && (value == SimpleCancelOutcome.UNKNOWN || value == SimpleCancelOutcome.REQUESTED)
            }
        // Only receipts for still-open orders are merged, and they override kept entries with
        // equal ids.
        val shown = read.filterKeys { key -> orders.open.any { it.orderId == key } }
        current.copy(orders = orders.copy(cancelOutcome = kept + shown), cancelRecovery = outcome, checkingCancel = false)
    }
    // Orders reload only when some receipt resolved to a non-UNKNOWN outcome.
    if (receipts.isNotEmpty() && read.values.any { it != SimpleCancelOutcome.UNKNOWN }) loadLiveOrders()
}
