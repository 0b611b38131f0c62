/*
 * Describes swapping an asset on one chain for another, with amounts as strings; the execution,
 * condition and price fields default to null.
 */
package com.raldenor.core.network.api

data class AmmSwapV2Request(
    val from_asset_code: String,
    val from_chain: String,
    val to_asset_code: String,
    val to_chain: String,
    val amount: String,
    val min_to_amount: String,
    val idempotency_key: String,
    val execution_mode: String? = null,
    val condition_type: String? = null,
    val limit_price: String? = null,
    val stop_price: String? = null
)
