/*
 * Runs a reviewed cancel for one order and records a per-order cancel outcome. It proceeds only
 * while the revision, the in-progress cancelling id and the current cancelable row still match the
 * reviewed ones; otherwise the order is marked CHANGED. Intent and idempotency keys come from
 * per-order stores and are completed only on success.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.ExchangeOrder
import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.confirmLiveCancel(
    rev: Long,
    review: SimpleCancelReview,
    isResumed: () -> Boolean,
    row: ExchangeOrder,
    repository: ExchangeOrdersRepository,
) {
    if (rev != revision) return
    val current = mutableState.value
    if (current.live?.orders?.cancellingOrderId != review.orderId) return
    val currentRow = currentCancelableRow(current, review.orderId)
    // A paused screen or any difference from the reviewed row aborts without calling the
    // repository.
    if (!isResumed() || currentRow == null || currentRow != row) {
        updateLive { state ->
            state.copy(
                cancelReview = null,
                orders = state.orders.copy(
                    cancellingOrderId = null,
                    cancelOutcome =
                        state.orders.cancelOutcome +
                            (review.orderId to SimpleCancelOutcome.CHANGED),
                ),
            )
        }
        return
    }
    val cancelIntentId = cancelIntent.keyFor(review.orderId)
    val idempotencyKey = cancelKey.keyFor(review.orderId)
    val result = repository.cancelReviewedOrder(currentRow, cancelIntentId, idempotencyKey)
    val error = result.exceptionOrNull()
    val outcome =
        when {
            result.isSuccess -> {
                cancelIntent.complete(cancelIntentId)
                cancelKey.complete(idempotencyKey)
                cancelOutcome(result.getOrThrow().state)
            }
            // Neither key is completed here; the idempotency key is flagged through
            // markOutcomeUnknown instead.
            MutationOutcome.isUnknown(error) -> {
                cancelKey.markOutcomeUnknown(idempotencyKey)
                SimpleCancelOutcome.UNKNOWN
            }
            error?.message == "cancel_order_changed" -> SimpleCancelOutcome.CHANGED
            else -> SimpleCancelOutcome.REFUSED
        }
    // The result is dropped if the revision changed or the binding was lost during the call.
    if (rev != revision || !liveBound()) return
    updateLive { state ->
        val outcomes = state.orders.cancelOutcome + (review.orderId to outcome)
        // cancelRecovery is recomputed from every stored outcome, not only this order's.
        state.copy(
            cancelReview = null,
            orders = state.orders.copy(cancellingOrderId = null, cancelOutcome = outcomes),
            cancelRecovery =
                unresolvedCancel(outcomes.values),
        )
    }
    loadLiveOrders()
}
