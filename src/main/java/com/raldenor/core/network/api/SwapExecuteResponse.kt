/*
 * Executed-swap result, with amounts, fee, USD rate and timestamp all held as strings.
 */
package com.raldenor.core.network.api

data class SwapExecuteResponse(
    val id: String,
    val direction: String,
    val from_amount: String,
    val to_amount: String,
    val fee_amount: String,
    val rate_usd: String,
    val created_at: String
)
