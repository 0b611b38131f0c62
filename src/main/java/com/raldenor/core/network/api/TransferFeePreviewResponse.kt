package com.raldenor.core.network.api

/**
 * Fee preview from server
 */
data class TransferFeePreviewResponse(
    val asset_type: String,
    val gross_amount: String,
    val fee_rate: String,
    val fee_amount: String,
    val net_amount: String = ""
)
