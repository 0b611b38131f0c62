package com.raldenor.core.network.api

/**
 * Fee breakdown.
 */
data class FeePreviewResponse(
    val amount_raw: Long,
    val fee_raw: Long,
    val total_raw: Long,
    val fee_percent: Double,
)
