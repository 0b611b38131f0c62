/*
 * Liquidity-add body with base and quote asset codes, chains, string amounts and an idempotency
 * key.
 */
package com.raldenor.core.network.api

data class AmmAddLiquidityRequest(
    val base_asset_code: String,
    val base_chain: String,
    val quote_asset_code: String,
    val quote_chain: String,
    val base_amount: String,
    val quote_amount: String,
    val idempotency_key: String
)
