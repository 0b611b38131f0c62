package com.raldenor.core.network.api

/**
 * External market comparison. Amounts are USD strings.
 */
data class ExternalMarketComparisonResponse(
    val status: String? = null,
    val reference: String? = null,
    val from_price_source: String? = null,
    val to_price_source: String? = null,
    val input_value_usd: String? = null,
    val output_value_usd: String? = null,
    val spread_bps: String? = null,
    val spread_pct: String? = null,
    val direction: String? = null,
    val hint: String? = null,
    val cost_disclaimer: String? = null,
    val execution_disclaimer: String? = null,
)
