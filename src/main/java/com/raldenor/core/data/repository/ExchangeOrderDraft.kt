/*
 * Carries order inputs as a value, without any id or status.
 */
package com.raldenor.core.data.repository

/**
 * Only the first five fields are required; the other four default to null.
 */
data class ExchangeOrderDraft(
    val marketId: String,
    val side: String,
    val orderType: String,
    val timeInForce: String,
    val quantity: String,
    val limitPrice: String? = null,
    val stopPrice: String? = null,
    val expiresAt: String? = null,
    val marketSlippageBps: Int? = null,
)
