/*
 * Swap history page: its items, a total count, and a flag for further pages.
 */
package com.raldenor.core.network.api

data class SwapHistoryResponse(
    val items: List<SwapHistoryItem>,
    val total: Int,
    val has_more: Boolean
)
