/*
 * Describes an order to preview, with quantity and prices sent as strings.
 */
package com.raldenor.core.network.api

/**
 * limit_price has no default, so every caller must pass it, even as null.
 */
data class ExchangeOrderPreviewRequest(
    val client_intent_id: String,
    val market_id: String,
    val side: String,
    val order_type: String,
    val time_in_force: String,
    val quantity: String,
    val limit_price: String?,
    val stop_price: String? = null,
    val expires_at: String? = null,
    val market_slippage_bps: Int? = null
)
