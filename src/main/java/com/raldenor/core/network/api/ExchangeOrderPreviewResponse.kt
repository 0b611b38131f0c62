/*
 * Holds the decoded reply to an order preview. It carries identifiers and a digest, the admission
 * result and reason codes, market and order details, and the hold, fee and gas amounts. It also
 * has per-key balance and after-placement maps, expiry and evaluation times, execution flags and a
 * reference price. Every property is nullable and defaults to null, so callers must null-check
 * each one.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.ExchangeStrictResponseAdapterFactory

/**
 * Gson gets the adapter for this type from ExchangeStrictResponseAdapterFactory rather than
 * picking one itself.
 */
@JsonAdapter(ExchangeStrictResponseAdapterFactory::class)
data class ExchangeOrderPreviewResponse(
    val preview_id: String? = null,
    val client_intent_id: String? = null,
    val preview_digest: String? = null,
    val admission_result: String? = null,
    val reason_code: String? = null,
    val market: ExchangePreviewMarketDto? = null,
    val order: ExchangePreviewOrderDto? = null,
    val hold: ExchangeAmountDto? = null,
    val fee: ExchangeFeeDto? = null,
    val gas: ExchangeGasDto? = null,
    val balances: Map<String, ExchangeBalanceDto>? = null,
    val after_placement: Map<String, ExchangeAfterPlacementDto>? = null,
    val expires_at: String? = null,
    val execution_supported: Boolean? = null,
    val disabled_reason: String? = null,
    val user_id: String? = null,
    val operation_envelope_id: String? = null,
    val replayed: Boolean? = null,
    val evaluated_at: String? = null,
    val reference_price: ExchangeReferencePriceDto? = null,
)
