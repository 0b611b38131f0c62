/*
 * Carries an order's side, type, time in force, quantities, prices, expiry, slippage and notional,
 * each nullable and defaulting to null.
 */
package com.raldenor.core.network.api

/**
 * Limit and stop prices appear both as plain strings and as mantissa and scale pairs.
 */
data class ExchangePreviewOrderDto(
    val side: String? = null,
    val order_type: String? = null,
    val time_in_force: String? = null,
    val quantity: String? = null,
    val limit_price: String? = null,
    val quantity_base: String? = null,
    val limit_price_mantissa: String? = null,
    val limit_price_scale: Int? = null,
    val stop_price: String? = null,
    val stop_price_mantissa: String? = null,
    val stop_price_scale: Int? = null,
    val expires_at: String? = null,
    val market_slippage_bps: Int? = null,
    val notional_base: String? = null,
)
