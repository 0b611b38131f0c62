/*
 * Asks the repository for an unresolved placement and moves the live attempt to match: a failed
 * read, nothing pending, or a restored attempt that is then checked.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.recoverLive(
    repository: ExchangeOrdersRepository,
    rev: Long,
    keepReason: Boolean,
) {
    // A failed read either marks the binding as lost or leaves the attempt unreadable.
    val snapshot = repository.recoverPlacement()
    if (rev != revision) return
    val pending = snapshot.getOrNull()
    if (snapshot.isFailure) {
        val error = snapshot.exceptionOrNull()
        // Only this exact error message marks the binding as lost; any other failure adds one
        // failed check.
        if (error?.message == "exchange_account_refresh_required") markBindingLost() else updateLive {
            it.copy(
                attempt = SimpleLiveAttempt.UNREADABLE,
                preview = null,
                failedChecks = it.failedChecks + 1,
                checking = false,
            )
        }
        return
    }
    if (pending == null || !pending.unresolved) {
        // Nothing is unresolved: only an unreadable or restored attempt goes back to none.
        updateLive {
            // Any other attempt state is left as it is, and its failed checks are not reset.
            if (it.attempt == SimpleLiveAttempt.UNREADABLE || it.attempt == SimpleLiveAttempt.RESTORED) {
                it.copy(attempt = SimpleLiveAttempt.NONE, failedChecks = 0)
            } else {
                it
            }
        }
        return
    }
    // keepReason decides whether the previous reason survives, while the old preview is always
    // cleared.
    updateLive {
        it.copy(
            attempt = SimpleLiveAttempt.RESTORED,
            pendingIntentId = pending.clientIntentId,
            reason = if (keepReason) it.reason else null,
            preview = null,
        )
    }
    // Reached only on the restored path, to check the outcome of the recovered intent.
    checkLiveResult()
}
