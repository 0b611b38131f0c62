package com.raldenor.core.network.api

/** Paged transfer history response. */
data class TransferHistoryResponseDto(
    val items: List<TransferHistoryItemDto>,
    val total: Int,
    val has_more: Boolean,
)
