/*
 * Snapshot of what a plane gesture started under; the view model compares it with a fresh one and
 * restores before on cancel.
 */
package com.raldenor.feature.customercabinet

data class ReadOnlyPlaneContext(
    val actorId: String?,
    val marketId: String?,
    val type: ReadOnlyOrderType,
    val buy: Boolean,
    val referencePrice: String?,
    val quantityMax: String,
    val before: ReadOnlyOrderDraft,
    val mode: OrdersUiMode = OrdersUiMode.SIMPLE,
    val illustrative: Boolean = false,
    val live: Boolean = false,
    val revision: Long = 0,
)
