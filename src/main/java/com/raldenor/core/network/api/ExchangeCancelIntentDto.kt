/*
 * Holds cancel-intent fields in snake_case form; each defaults to null when not supplied.
 */
package com.raldenor.core.network.api

data class ExchangeCancelIntentDto(
    val client_intent_id: String? = null,
    val state: String? = null,
    val order_id: String? = null,
    val operation_envelope_id: String? = null
)
