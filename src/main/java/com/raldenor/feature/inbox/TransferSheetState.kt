package com.raldenor.feature.inbox

/** State for the transfer sheet. */
data class TransferSheetState(
    val show: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val notice: String? = null,
    // Fee breakdown.
    val feeRaw: Long? = null,
    val totalRaw: Long? = null,
    val feePercent: Double? = null,
    val balanceRaw: Long? = null,
)
