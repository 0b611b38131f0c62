package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrder

/**
 * Simple-mode presentation state for the open/history orders card.
 *
 *  - [cancellingOrderId]: the open order a cancel is in flight for, or null.
 *  - [cancelOutcome] / [stopPhases]: per-order cancel outcome and stop phase, keyed by order id.
 *  - [focusedOrderId]: the open order whose details are being shown, or null when the list is
 *    showing.
 *
 * All fields default to false, null or empty.
 */
public data class SimpleLiveOrders(
    val loading: Boolean = false,
    val error: Boolean = false,
    val loaded: Boolean = false,
    val open: List<ExchangeOrder> = emptyList(),
    val history: List<ExchangeOrder> = emptyList(),
    val showHistory: Boolean = false,
    val focusedOrderId: String? = null,
    val cancellingOrderId: String? = null,
    val cancelOutcome: Map<String, SimpleCancelOutcome> = emptyMap(),
    val stopPhases: Map<String, SimpleStopPhaseView> = emptyMap(),
)
