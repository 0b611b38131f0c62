/*
 * Describes the JSON body of a license payment response, binding each snake_case key to a property
 * and reading every field through MemGuardWireStringAdapter.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String with a null default, so a key missing from the payload
 * leaves it null. Amount, confirmations and acceptedAt stay textual, so callers must parse them
 * before doing arithmetic or comparisons.
 */
data class MemGuardLicensePaymentResponse(
    @SerializedName("payment_id") @JsonAdapter(MemGuardWireStringAdapter::class) val paymentId: String? = null,
    @SerializedName("receipt_id") @JsonAdapter(MemGuardWireStringAdapter::class) val receiptId: String? = null,
    @SerializedName("tx_hash") @JsonAdapter(MemGuardWireStringAdapter::class) val txHash: String? = null,
    @SerializedName("amount_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val amountRaw: String? = null,
    @SerializedName("status") @JsonAdapter(MemGuardWireStringAdapter::class) val status: String? = null,
    @SerializedName("accepted_at") @JsonAdapter(MemGuardWireStringAdapter::class) val acceptedAt: String? = null,
    @SerializedName("confirmations") @JsonAdapter(MemGuardWireStringAdapter::class) val confirmations: String? = null,
)
