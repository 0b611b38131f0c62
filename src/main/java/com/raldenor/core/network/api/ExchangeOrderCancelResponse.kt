/*
 * Holds the cancel reply: the cancel intent, the order and a replayed flag, each nullable with a
 * null default.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Like the markets response, Gson decodes this type through the same factory.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrderCancelResponse(
    val cancel_intent: ExchangeCancelIntentDto? = null,
    val order: ExchangeOrderDto? = null,
    val replayed: Boolean? = null,
)
