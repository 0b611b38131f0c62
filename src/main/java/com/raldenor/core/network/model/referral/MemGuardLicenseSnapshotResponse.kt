package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Current-account license snapshot response.
 *
 * Numeric authority and policy identifiers are read as wire strings, not JSON numbers.
 */
data class MemGuardLicenseSnapshotResponse(
    @SerializedName("user_id") @JsonAdapter(MemGuardWireStringAdapter::class) val userId: String? = null,
    @SerializedName("server_now") @JsonAdapter(MemGuardWireStringAdapter::class) val serverNow: String? = null,
    @SerializedName("account_version") @JsonAdapter(MemGuardWireStringAdapter::class) val accountVersion: String? = null,
    @SerializedName("rules_version") @JsonAdapter(MemGuardWireStringAdapter::class) val rulesVersion: String? = null,
    @SerializedName("paid_total_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val paidTotalRaw: String? = null,
    @SerializedName("carry_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val carryRaw: String? = null,
    @SerializedName("base_granted") @JsonAdapter(MemGuardWireStringAdapter::class) val baseGranted: String? = null,
    @SerializedName("bonus_granted") @JsonAdapter(MemGuardWireStringAdapter::class) val bonusGranted: String? = null,
    @SerializedName("issued") @JsonAdapter(MemGuardWireStringAdapter::class) val issued: String? = null,
    @SerializedName("reserved") @JsonAdapter(MemGuardWireStringAdapter::class) val reserved: String? = null,
    @SerializedName("available") @JsonAdapter(MemGuardWireStringAdapter::class) val available: String? = null,
    @SerializedName("finality_mode") @JsonAdapter(MemGuardWireStringAdapter::class) val finalityMode: String? = null,
    @SerializedName("minimum_confirmations") @JsonAdapter(MemGuardWireStringAdapter::class) val minimumConfirmations: String? = null,
    @SerializedName("observed_finalized_height") @JsonAdapter(MemGuardWireStringAdapter::class) val observedFinalizedHeight: String? = null,
    @SerializedName("eligibility") @JsonAdapter(MemGuardWireStringAdapter::class) val eligibility: String? = null,
    @SerializedName("hold_reason") @JsonAdapter(MemGuardWireStringAdapter::class) val holdReason: String? = null,
    @SerializedName("sales_enabled") val salesEnabled: Boolean? = null,
    @SerializedName("delivery_enabled") val deliveryEnabled: Boolean? = null,
    @SerializedName("verified_wallet") val verifiedWallet: MemGuardVerifiedWalletResponse? = null,
    @SerializedName("policy") val policy: MemGuardLicensePolicyResponse? = null,
    @SerializedName("latest_payment_status") @JsonAdapter(MemGuardWireStringAdapter::class) val latestPaymentStatus: String? = null,
    @SerializedName("confirmations") @JsonAdapter(MemGuardWireStringAdapter::class) val confirmations: String? = null,
    @SerializedName("receipt_id") @JsonAdapter(MemGuardWireStringAdapter::class) val receiptId: String? = null,
    @SerializedName("payment_instructions_ready")
    @JsonAdapter(MemGuardPaymentInstructionsReadyAdapter::class)
    val paymentInstructionsReady: Boolean? = null,
    @SerializedName("payment_instructions_valid_for_ms")
    @JsonAdapter(MemGuardPaymentInstructionsTtlAdapter::class)
    val paymentInstructionsValidForMs: Long? = null
)
