/*
 * Holds one license receipt decoded by Gson from JSON. It has eight text fields, each read through
 * MemGuardWireStringAdapter, and a nested view object. Gson maps that view onto
 * MemGuardLicenseReceiptViewResponse by its field names.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class MemGuardLicenseReceiptResponse(
    @field:SerializedName("user_id")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val userId: String? = null,
    @field:SerializedName("id")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val id: String? = null,
    @field:SerializedName("operation_kind")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val operationKind: String? = null,
    @field:SerializedName("accepted_at")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val acceptedAt: String? = null,
    @field:SerializedName("account_version_before")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val accountVersionBefore: String? = null,
    @field:SerializedName("account_version_after")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val accountVersionAfter: String? = null,
    @field:SerializedName("rules_version")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val rulesVersion: String? = null,
    @field:SerializedName("cause_receipt_id")
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    val causeReceiptId: String? = null,
    @field:SerializedName("view")
    val view: MemGuardLicenseReceiptViewResponse? = null
)
