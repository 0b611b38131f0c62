/*
 * Serializes a license quote request, with every field passing through MemGuardWireStringAdapter.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * All three properties are required and non-null. expectedAccountVersion and expectedRulesVersion
 * correspond to accountVersion and rulesVersion in MemGuardLicenseQuoteResponse.
 */
data class MemGuardLicenseQuoteRequest(
    @SerializedName("amount_plex") @JsonAdapter(MemGuardWireStringAdapter::class) val amountPlex: String,
    @SerializedName("expected_account_version") @JsonAdapter(MemGuardWireStringAdapter::class) val expectedAccountVersion: String,
    @SerializedName("expected_rules_version") @JsonAdapter(MemGuardWireStringAdapter::class) val expectedRulesVersion: String,
)
