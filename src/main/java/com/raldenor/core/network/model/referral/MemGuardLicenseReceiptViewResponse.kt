/*
 * Holds the view part of a license receipt. All ten values are strings read through
 * MemGuardWireStringAdapter, so the raw amounts, totals, hash and ids stay text here. This class
 * does no numeric parsing of its own.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson writes the annotated backing fields directly, matching snake_case JSON names to camelCase
 * properties. A null default on each parameter gives a no-argument constructor, so any missing key
 * comes out null, and so does a view that is absent from the receipt.
 */
data class MemGuardLicenseReceiptViewResponse(
    @field:SerializedName("status")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val status: String? = null,
    @field:SerializedName("amount_raw")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val amountRaw: String? = null,
    @field:SerializedName("base_new")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val baseNew: String? = null,
    @field:SerializedName("bonus_new")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val bonusNew: String? = null,
    @field:SerializedName("carry_before_raw")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val carryBeforeRaw: String? = null,
    @field:SerializedName("carry_after_raw")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val carryAfterRaw: String? = null,
    @field:SerializedName("paid_total_after_raw")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val paidTotalAfterRaw: String? = null,
    @field:SerializedName("available_after")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val availableAfter: String? = null,
    @field:SerializedName("tx_hash")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val txHash: String? = null,
    @field:SerializedName("issuance_id")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val issuanceId: String? = null
)
