/*
 * Resolves a pending live order intent by looking it up and moving the live attempt to accepted,
 * not created, login or unknown. The lookup result is dropped if the revision changed or another
 * intent became pending while it was suspended.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.checkLiveResult(
    repository: ExchangeOrdersRepository,
    intent: String,
    rev: Long
) {
    val result = repository.lookupIntent(intent)
    if (rev != revision || mutableState.value.live?.pendingIntentId != intent) return
    val status = result.getOrNull()
    val error = result.exceptionOrNull()
    when {
        // An order status counts only when its id matches simpleOrderUuid; otherwise it falls
        // through to the unknown branch.
        status?.kind == "order" && status.orderId.matches(simpleOrderUuid) -> {
            updateLive {
                it.copy(
                    attempt = SimpleLiveAttempt.ACCEPTED,
                    orderId = status.orderId,
                    pendingIntentId = null,
                    failedChecks = 0,
                    checking = false
                )
            }
            loadLiveOrders()
        }
        status?.kind == "none" && status.state == "not_found" -> updateLive {
            it.copy(
                attempt = SimpleLiveAttempt.NOT_CREATED,
                pendingIntentId = null,
                failedChecks = 0,
                checking = false,
                notCreatedReason = null
            )
        }
        // On a 401, pendingIntentId is left set and loginWithPending is flagged.
        error is OperationOutcomeUnknownException && error.httpStatus == 401 -> updateLive {
            it.copy(attempt = SimpleLiveAttempt.LOGIN, loginWithPending = true, checking = false)
        }
        // This error clears checking and hands off to markBindingLost without changing the
        // attempt.
        error?.message == "exchange_account_refresh_required" -> {
            updateLive { it.copy(checking = false) }
            markBindingLost()
        }
        else -> updateLive {
            // Any other result, including a failed lookup, sets UNKNOWN and counts one more failed
            // check, while the intent stays pending.
            it.copy(
                attempt = SimpleLiveAttempt.UNKNOWN,
                failedChecks = it.failedChecks + 1,
                checking = false
            )
        }
    }
}
