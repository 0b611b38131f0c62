/*
 * One past swap in a history page, with the same fields as an execution result.
 */
package com.raldenor.core.network.api

data class SwapHistoryItem(
    val id: String,
    val direction: String,
    val from_amount: String,
    val to_amount: String,
    val fee_amount: String,
    val rate_usd: String,
    val created_at: String
)
