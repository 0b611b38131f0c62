package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrderPreview

/** Complete simple-live UI state. */
data class SimpleLiveState(
    val catalog: SimpleLiveCatalog = SimpleLiveCatalog.LOADING,
    val catalogEmpty: Boolean = false,
    val market: ExchangeMarket? = null,
    val axis: ExchangeLiveAxis? = null,
    val accountReady: Boolean = false,
    val accountError: Boolean = false,
    val accountLoading: Boolean = false,
    val timeInForce: String? = null,
    val attempt: SimpleLiveAttempt = SimpleLiveAttempt.NONE,
    val reason: String? = null,
    val preview: ExchangeOrderPreview? = null,
    val pendingIntentId: String? = null,
    val loginWithPending: Boolean = false,
    val orderId: String? = null,
    val notCreatedReason: String? = null,
    val failedChecks: Int = 0,
    val checking: Boolean = false,
    val orders: SimpleLiveOrders = SimpleLiveOrders(),
    val cancelReview: SimpleCancelReview? = null,
    val cancelRecovery: SimpleCancelOutcome? = null,
    val checkingCancel: Boolean = false,
) {
    /** The confirm gate: a ready, accepted and executable preview on a ready account, with no pending check. */
    val canConfirm: Boolean
        get() = attempt == SimpleLiveAttempt.READY && preview != null && preview.accepted &&
            preview.executionSupported && accountReady && reason == null && !checking

    /** Show the support reference only after repeated failed checks of an uncertain attempt. */
    val showSupport: Boolean
        get() = failedChecks >= 2 && (attempt == SimpleLiveAttempt.UNKNOWN || attempt == SimpleLiveAttempt.RESTORED ||
            attempt == SimpleLiveAttempt.UNREADABLE)

    /** A new attempt may start only when the current attempt is not a blocking one. */
    val canStartNew: Boolean get() = attempt !in simpleLiveBlocking
}
