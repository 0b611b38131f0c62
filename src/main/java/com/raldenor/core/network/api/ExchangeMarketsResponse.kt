/*
 * Holds the markets payload: a market list, order limits and a schema string, each nullable with a
 * null default.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Gson decodes this type through this factory instead of its default reflective adapter.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeMarketsResponse(
    val markets: List<ExchangeMarketDto>? = null,
    val order_limits: ExchangeOrderLimitsDto? = null,
    val schema: String? = null,
)
