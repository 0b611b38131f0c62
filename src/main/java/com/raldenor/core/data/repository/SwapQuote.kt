/*
 * Holds one quote's figures, with amounts, fees, rate and basis-point values kept as strings and
 * expiresAt as a Long. The last four fields default to manual market, market-only values and no
 * external comparison, so callers may omit them.
 */
package com.raldenor.core.data.repository

data class SwapQuote(
    val fromAmount: String,
    val toAmount: String,
    val feeAmount: String,
    val feeAssetCode: String,
    val feePercent: String,
    val rate: String,
    val expiresAt: Long,
    val route: List<String>,
    val source: String,
    val priceImpactBps: String,
    val slippageBps: String,
    val pnodeGasEnabled: Boolean,
    val pnodeGasAssetCode: String,
    val pnodeGasChain: String,
    val pnodeGasAmount: String,
    val executionMode: String = "manual_market",
    val conditionType: String = "market",
    val conditionalSupport: String = "market_only",
    val externalMarketComparison: ExternalMarketComparison? = null,
)
