/*
 * Gson request body for buying a position. It repeats the preview's share, term and currency
 * fields and adds an idempotency key.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

/**
 * The two max fields are optional strings that default to null. By default Gson skips null fields,
 * so they are sent only when set.
 */
data class BuyPositionRequest(
    @SerializedName("share_percent") val sharePercent: Double,
    @SerializedName("duration_years") val durationYears: Int,
    @SerializedName("payment_currency") val paymentCurrency: String,
    @SerializedName("idempotency_key") val idempotencyKey: String,
    @SerializedName("max_payment_amount") val maxPaymentAmount: String? = null,
    @SerializedName("max_pnode_gas_base") val maxPnodeGasBase: String? = null
)
