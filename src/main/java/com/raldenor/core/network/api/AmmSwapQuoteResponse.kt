/*
 * Holds one swap quote as a plain value with no logic, nesting an ExternalMarketComparisonResponse
 * for the market comparison.
 */
package com.raldenor.core.network.api

/**
 * Every property is nullable and defaults to null, so a quote missing any field still builds, and
 * callers must null-check each one. Amounts, fees, percents and bps values stay as strings, so
 * nothing here parses or rounds them. The data class gives value equality and copy.
 */
data class AmmSwapQuoteResponse(
    val pair_id: String? = null,
    val source: String? = null,
    val status: String? = null,
    val from_asset_code: String? = null,
    val from_chain: String? = null,
    val to_asset_code: String? = null,
    val to_chain: String? = null,
    val from_amount: String? = null,
    val from_amount_base: String? = null,
    val to_amount: String? = null,
    val to_amount_base: String? = null,
    val fee_asset_code: String? = null,
    val fee_chain: String? = null,
    val fee_amount: String? = null,
    val fee_amount_base: String? = null,
    val fee_percent: String? = null,
    val route: List<String>? = null,
    val price_impact_bps: String? = null,
    val slippage_bps: String? = null,
    val pnode_gas_enabled: Boolean? = null,
    val pnode_gas_asset_code: String? = null,
    val pnode_gas_chain: String? = null,
    val pnode_gas_amount: String? = null,
    val pnode_gas_amount_base: String? = null,
    val execution_mode: String? = null,
    val condition_type: String? = null,
    val conditional_support: String? = null,
    val external_market_comparison: ExternalMarketComparisonResponse? = null,
    val expires_at: Long? = null,
)
