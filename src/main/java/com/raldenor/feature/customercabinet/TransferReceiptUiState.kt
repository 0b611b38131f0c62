package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.TransferDetailResponse

/**
 * UI state for the transfer receipt screen.
 *
 * @param isLoading      Data loading in progress.
 * @param transfer       Transfer detail data (null while loading or on error).
 * @param error          User-facing error message, or null.
 * @param isSharing      Receipt image is being written.
 */
data class TransferReceiptUiState(
    val isLoading: Boolean = false,
    val transfer: TransferDetailResponse? = null,
    val error: String? = null,
    val isSharing: Boolean = false,
)
