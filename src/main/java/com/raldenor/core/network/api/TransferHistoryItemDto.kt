package com.raldenor.core.network.api

/**
 * Server transfer record.
 */
data class TransferHistoryItemDto(
    val id: Long,
    val direction: String,
    val counterparty_username: String,
    val asset_type: String,
    val gross_amount: String,
    val fee_amount: String,
    val net_amount: String,
    val fee_rate: String,
    val created_at: String,
)
