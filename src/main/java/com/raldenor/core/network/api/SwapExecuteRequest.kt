/*
 * Swap execution request body; amounts travel as strings and min_to_amount may be omitted.
 */
package com.raldenor.core.network.api

data class SwapExecuteRequest(
    val direction: String,
    val amount: String,
    val min_to_amount: String? = null
)
