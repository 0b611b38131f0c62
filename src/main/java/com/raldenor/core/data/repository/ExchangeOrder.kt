/*
 * Holds one exchange order as an immutable value, with quantity, price and fill percent kept as
 * strings.
 */
package com.raldenor.core.data.repository

/**
 * The last four fields default to null, so callers may omit them.
 */
data class ExchangeOrder(
    val orderId: String,
    val clientIntentId: String,
    val symbol: String,
    val side: String,
    val status: String,
    val quantity: String,
    val limitPrice: String,
    val filledPercent: String,
    val cancelPending: Boolean,
    val updatedAt: String,
    val userId: String? = null,
    val marketId: String? = null,
    val rowVersion: Long? = null,
    val orderType: String? = null,
)
