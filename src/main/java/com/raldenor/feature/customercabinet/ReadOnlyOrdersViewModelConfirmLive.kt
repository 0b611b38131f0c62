/*
 * Sends a confirmed live order preview and maps the result onto the live attempt state. Revision
 * and binding are checked both before and after the suspending call, and before it a changed
 * preview token or closed placement also resets the attempt. Refusals reset or flag the attempt,
 * unknown outcomes keep the pending intent, and acceptance stores the order id and reloads live
 * orders.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.repository.ExchangeOrderPreview
import com.raldenor.core.data.repository.ExchangeOrdersRepository

@Suppress("CyclomaticComplexMethod", "LongMethod")
internal suspend fun ReadOnlyOrdersViewModel.confirmLive(
    rev: Long,
    token: Long,
    repository: ExchangeOrdersRepository,
    preview: ExchangeOrderPreview,
    key: String,
    isResumed: () -> Boolean,
) {
    if (rev != revision) return
    if (!liveBound()) {
        // Only a SENDING attempt for this same intent is cleared, so attempt state belonging to
        // another preview survives.
        updateLive { if (it.attempt == SimpleLiveAttempt.SENDING && it.pendingIntentId == preview.clientIntentId) it.copy(attempt = SimpleLiveAttempt.NONE, pendingIntentId = null, preview = null) else it }
        markBindingLost()
        return
    }
    if (token != previewToken || mutableState.value.live?.market?.placementOpen != true) {
        updateLive { it.copy(attempt = SimpleLiveAttempt.NONE, pendingIntentId = null, preview = null) }
        return
    }
    // The predicate repeats every pre-send check plus isResumed, so the repository can re-evaluate
    // them against current state rather than rely on the earlier results.
    val result =
        repository.placeOrder(
            preview.clientIntentId,
            preview.previewId,
            preview.previewDigest,
            key,
        ) { isResumed() && rev == revision && liveBound() && token == previewToken && mutableState.value.live?.market?.placementOpen == true }
    if (rev != revision) return
    if (!liveBound()) {
        markBindingLost()
        return
    }
    val order = result.getOrNull()
    val error = result.exceptionOrNull()
    // An order whose id fails simpleOrderUuid falls through to the unknown branch below, the same
    // as a failure classified as unknown.
    if (order == null || !simpleOrderUuid.matches(order.orderId)) {
        if (order == null && !MutationOutcome.isUnknown(error)) {
            // Only idempotency_conflict keeps pendingIntentId and preview; a save failure also
            // calls recoverLive with saveFailure set.
            when (error?.message) {
                "exchange_attempt_save_failed" -> {
                    updateLive { it.copy(attempt = SimpleLiveAttempt.NONE, reason = "exchange_attempt_save_failed", pendingIntentId = null, preview = null) }
                    recoverLive(saveFailure = true)
                }
                "exchange_attempt_pending" -> recoverLive()
                "preview_expired" -> updateLive { it.copy(attempt = SimpleLiveAttempt.EXPIRED, pendingIntentId = null, preview = null) }
                "idempotency_conflict" -> updateLive { it.copy(attempt = SimpleLiveAttempt.CONFLICT) }
                else -> updateLive { it.copy(attempt = SimpleLiveAttempt.NONE, reason = error?.message ?: "unknown", pendingIntentId = null, preview = null) }
            }
            return
        }
        // pendingIntentId is kept here. Status is non-null only for
        // OperationOutcomeUnknownException, so a malformed id with no error yields null and
        // UNKNOWN, while 401 asks for login.
        val status = (error as? OperationOutcomeUnknownException)?.httpStatus
        updateLive {
            if (status == 401) {
                it.copy(
                    attempt = SimpleLiveAttempt.LOGIN,
                    preview = null,
                    loginWithPending = true,
                )
            } else {
                it.copy(attempt = SimpleLiveAttempt.UNKNOWN, preview = null)
            }
        }
        return
    }
    updateLive { it.copy(attempt = SimpleLiveAttempt.ACCEPTED, pendingIntentId = null, preview = null, orderId = order.orderId, failedChecks = 0) }
    loadLiveOrders()
}
