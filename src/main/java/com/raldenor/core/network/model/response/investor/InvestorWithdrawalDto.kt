/*
 * Maps one withdrawal history row from JSON. The five money fields go through
 * StringOrDoubleAdapter, so each can arrive in either form, and the safe getters give fallbacks so
 * that only the transaction hash can come back null.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/** A row in the investor withdrawal history. */
data class InvestorWithdrawalDto(
    @SerializedName("id") val id: String = "",
    @SerializedName("currency") val currency: String? = null,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("amount") val amount: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("usd_equiv") val usdEquiv: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("fee_percent") val feePercent: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("fee_amount") val feeAmount: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("net_amount") val netAmount: Double = 0.0,
    @SerializedName("address") val address: String? = null,
    @SerializedName("tx_hash") val txHash: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
) {
    /**
     * A null, empty or whitespace-only currency falls back to USDT-BSC, where orEmpty alone would
     * keep a blank string.
     */
    val safeCurrency: String get() = currency.orEmpty().ifBlank { "USDT-BSC" }
    val safeAddress: String get() = address.orEmpty()
    val safeStatus: String get() = status.orEmpty().ifBlank { "pending" }
    /**
     * Blank hashes become null, so callers need only one null check to see whether a hash exists.
     */
    val safeTxHash: String? get() = txHash?.takeIf { it.isNotBlank() }

    /** Uses net_amount when set, otherwise the amount minus the fee (never below zero). */
    val effectiveNetAmount: Double
        get() = when {
            netAmount > 0.0 -> netAmount
            // For example, amount 100, fee 2.5 and net 0 give 97.5, while a fee of 120 gives 0
            // instead of -20.
            amount > 0.0 -> (amount - feeAmount).coerceAtLeast(0.0)
            else -> 0.0
        }
}
