/*
 * Request body that names a pair, LP shares, minimum base and quote amounts and an idempotency
 * key, all as strings.
 */
package com.raldenor.core.network.api

data class AmmRemoveLiquidityRequest(
    val pair_id: String,
    val lp_shares: String,
    val min_base_amount: String,
    val min_quote_amount: String,
    val idempotency_key: String,
)
