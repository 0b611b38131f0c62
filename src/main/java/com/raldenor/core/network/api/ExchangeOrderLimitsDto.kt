/*
 * Holds optional slippage bounds in basis points and a preview lifetime in seconds; each field is
 * null when absent.
 */
package com.raldenor.core.network.api

data class ExchangeOrderLimitsDto(
    val market_slippage_default_bps: Int? = null,
    val market_slippage_min_bps: Int? = null,
    val market_slippage_max_bps: Int? = null,
    val preview_ttl_seconds: Int? = null
)
