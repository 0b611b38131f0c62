/*
 * Maps the license quote reply: the input amount, new base, bonus and carry values, the
 * available_after figure, the bonus percent, and the account and rules versions with an as_of
 * stamp.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String read through MemGuardWireStringAdapter with a null default.
 * Numeric values such as bonusPercent and inputAmountRaw therefore stay textual, and callers must
 * null-check and parse them.
 */
data class MemGuardLicenseQuoteResponse(
    @SerializedName("user_id") @JsonAdapter(MemGuardWireStringAdapter::class) val userId: String? = null,
    @SerializedName("input_amount_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val inputAmountRaw: String? = null,
    @SerializedName("base_new") @JsonAdapter(MemGuardWireStringAdapter::class) val baseNew: String? = null,
    @SerializedName("bonus_new") @JsonAdapter(MemGuardWireStringAdapter::class) val bonusNew: String? = null,
    @SerializedName("carry_new") @JsonAdapter(MemGuardWireStringAdapter::class) val carryNew: String? = null,
    @SerializedName("available_after") @JsonAdapter(MemGuardWireStringAdapter::class) val availableAfter: String? = null,
    @SerializedName("bonus_percent") @JsonAdapter(MemGuardWireStringAdapter::class) val bonusPercent: String? = null,
    @SerializedName("account_version") @JsonAdapter(MemGuardWireStringAdapter::class) val accountVersion: String? = null,
    @SerializedName("rules_version") @JsonAdapter(MemGuardWireStringAdapter::class) val rulesVersion: String? = null,
    @SerializedName("as_of") @JsonAdapter(MemGuardWireStringAdapter::class) val asOf: String? = null,
)
