/*
 * Carries one order reply: the order, the cancel recovery schema and intent, and a stop phase.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * hasCancelIntentField is transient, so Gson's reflective mapping skips it, and it stays false
 * unless a constructor call sets it.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrderResponse(
    val order: ExchangeOrderDto? = null,
    val cancel_recovery_schema: String? = null,
    val cancel_intent: ExchangeCancelIntentDto? = null,
    @Transient val hasCancelIntentField: Boolean = false,
    val stop_phase: String? = null,
)
