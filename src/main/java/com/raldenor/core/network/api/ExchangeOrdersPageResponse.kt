/*
 * Holds one page of orders and a next_cursor, both null when absent.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Uses the same strict adapter factory as the other exchange responses.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrdersPageResponse(
    val orders: List<ExchangeOrderDto>? = null,
    val next_cursor: String? = null,
)
