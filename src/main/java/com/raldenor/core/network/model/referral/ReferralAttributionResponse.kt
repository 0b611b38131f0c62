/*
 * Describes a referral attribution reply as Gson reads it: seven optional string fields, each
 * keyed by its JSON name and each decoded through MemGuardWireStringAdapter rather than Gson's
 * default string handling.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call, and
 * any key absent from the JSON stays null.
 */
data class ReferralAttributionResponse(
    @SerializedName("user_id") @JsonAdapter(MemGuardWireStringAdapter::class) val userId: String? = null,
    @SerializedName("contract") @JsonAdapter(MemGuardWireStringAdapter::class) val contract: String? = null,
    @SerializedName("state") @JsonAdapter(MemGuardWireStringAdapter::class) val state: String? = null,
    @SerializedName("source") @JsonAdapter(MemGuardWireStringAdapter::class) val source: String? = null,
    @SerializedName("reason") @JsonAdapter(MemGuardWireStringAdapter::class) val reason: String? = null,
    @SerializedName("accepted_at") @JsonAdapter(MemGuardWireStringAdapter::class) val acceptedAt: String? = null,
    @SerializedName("receipt_id") @JsonAdapter(MemGuardWireStringAdapter::class) val receiptId: String? = null,
)
