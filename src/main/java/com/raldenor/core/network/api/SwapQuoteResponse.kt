/*
 * Swap quote with a fee percent and an expiry held as a Long, unlike the string amounts.
 */
package com.raldenor.core.network.api

data class SwapQuoteResponse(
    val direction: String,
    val from_amount: String,
    val to_amount: String,
    val fee_amount: String,
    val fee_percent: String,
    val rate_usd: String,
    val expires_at: Long
)
