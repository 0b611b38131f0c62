/*
 * Request body with one required client_intent_id and, unlike the response types, no custom Gson
 * adapter.
 */
package com.raldenor.core.network.api

data class ExchangeOrderCancelRequest(
    val client_intent_id: String,
)
