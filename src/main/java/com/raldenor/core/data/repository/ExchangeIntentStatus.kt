/*
 * Holds kind, state, order id and an Int retryAfterSec, with userId and clientIntentId null unless
 * given.
 */
package com.raldenor.core.data.repository

data class ExchangeIntentStatus(
    val kind: String,
    val state: String,
    val orderId: String,
    val retryAfterSec: Int,
    val userId: String? = null,
    val clientIntentId: String? = null,
)
