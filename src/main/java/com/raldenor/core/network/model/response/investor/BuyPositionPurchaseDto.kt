/*
 * Holds the server's reply to a position purchase, deserialized by Gson, with the operation
 * envelope and transaction identifiers plus the charged payment, USD cost and gas amount.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * All seven fields default to null. Amounts arrive as strings, unparsed.
 */
data class BuyPositionPurchaseDto(
    @SerializedName("operation_envelope_id") val operationEnvelopeId: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("payment_currency") val paymentCurrency: String? = null,
    @SerializedName("payment_amount") val paymentAmount: String? = null,
    @SerializedName("cost_usd") val costUsd: String? = null,
    @SerializedName("pnode_gas_enabled") val pnodeGasEnabled: Boolean? = null,
    @SerializedName("pnode_gas_amount") val pnodeGasAmount: String? = null
)
