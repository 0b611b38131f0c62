/*
 * Holds one exchange order as a flat data class whose snake_case properties are all nullable and
 * default to null, so an instance can be built from any subset of values. Quantities, prices,
 * timestamps and row_version stay as strings, so this class does no numeric or date conversion.
 * The hold and gas_hold properties nest ExchangeOrderHoldDto.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Gson uses the factory named here, in place of its default reflective adapter, whenever it reads
 * or writes ExchangeOrderDto.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrderDto(
    val order_id: String? = null,
    val client_intent_id: String? = null,
    val market_id: String? = null,
    val symbol: String? = null,
    val side: String? = null,
    val order_type: String? = null,
    val time_in_force: String? = null,
    val status: String? = null,
    val quantity: String? = null,
    val quantity_base: String? = null,
    val filled_quantity_base: String? = null,
    val limit_price: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val cancel_pending: Boolean? = null,
    val user_id: String? = null,
    val operation_envelope_id: String? = null,
    val row_version: String? = null,
    val stop_price: String? = null,
    val expires_at: String? = null,
    val cancelled_quantity_base: String? = null,
    val remaining_quantity_base: String? = null,
    val closed_at: String? = null,
    val hold: ExchangeOrderHoldDto? = null,
    val gas_hold: ExchangeOrderHoldDto? = null
)
