/*
 * Gson model of a page of license payments: a list of MemGuardLicensePaymentResponse items plus
 * cursor, account version and as-of values, with every scalar read through
 * MemGuardWireStringAdapter.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing items key gives null rather than an empty list.
 */
data class MemGuardLicensePaymentPageResponse(
    @SerializedName("user_id")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val userId: String? = null,
    @SerializedName("items")
    val items: List<MemGuardLicensePaymentResponse>? = null,
    @SerializedName("next_cursor")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val nextCursor: String? = null,
    @SerializedName("account_version")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val accountVersion: String? = null,
    @SerializedName("as_of")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val asOf: String? = null,
)
