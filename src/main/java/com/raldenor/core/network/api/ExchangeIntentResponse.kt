/*
 * Holds an exchange intent reply with every field optional. The class annotation makes Gson
 * convert it through ExchangeIntentResponseAdapter rather than by reflection.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeIntentResponseAdapter

@JsonAdapter(ExchangeIntentResponseAdapter::class)
data class ExchangeIntentResponse(
    val client_intent_id: String? = null,
    val kind: String? = null,
    val state: String? = null,
    val order_id: String? = null,
    val retry_after_sec: Int? = null,
    val user_id: String? = null,
    val operation_envelope_id: String? = null,
    val hasOrderIdField: Boolean = false,
    val hasOperationEnvelopeIdField: Boolean = false,
)
