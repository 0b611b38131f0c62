/*
 * Wraps the placed order and a replay flag; both are null when missing.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Gson parses this type through ExchangeStrictResponseAdapterFactory, not default reflection.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrderPlaceResponse(
    val order: ExchangeOrderDto? = null,
    val replayed: Boolean? = null
)
