/*
 * Account reply for a market, carrying its id and status, the user id and one row per asset.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Gson parses this type through the named adapter factory instead of its default reflective
 * adapter.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeAccountResponse(
    val market_id: String? = null,
    val market_status: String? = null,
    val assets: List<ExchangeAccountAssetDto>? = null,
    val user_id: String? = null
)
