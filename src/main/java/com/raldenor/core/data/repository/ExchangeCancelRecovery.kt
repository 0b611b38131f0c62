/*
 * Bundles an order id and state string with an optional ExchangeOrder that stays null unless
 * given.
 */
package com.raldenor.core.data.repository

data class ExchangeCancelRecovery(
    val orderId: String,
    val state: String,
    val order: ExchangeOrder? = null,
)
