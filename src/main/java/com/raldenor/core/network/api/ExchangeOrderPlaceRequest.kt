/*
 * Identifies an earlier preview by id and digest so the order can be placed.
 */
package com.raldenor.core.network.api

data class ExchangeOrderPlaceRequest(
    val client_intent_id: String,
    val preview_id: String,
    val preview_digest: String
)
