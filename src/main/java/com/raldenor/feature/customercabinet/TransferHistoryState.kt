/*
 * Paged transfer history with loading flags and asset and direction filters, both defaulting to
 * "all"; hasMore starts true before any page loads.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.TransferHistoryItemDto

data class TransferHistoryState(
    val items: List<TransferHistoryItemDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val total: Int = 0,
    val selectedAsset: String = "all",
    val selectedDirection: String = "all",
    val error: String? = null,
)
