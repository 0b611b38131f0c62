/*
 * Gson model of one bonus tier; both values are read through MemGuardWireStringAdapter and are
 * kept as strings.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so a tier with a missing key still deserializes.
 */
data class MemGuardBonusTierResponse(
    @SerializedName("threshold_raw")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val thresholdRaw: String? = null,
    @SerializedName("bonus_percent")
    @JsonAdapter(MemGuardWireStringAdapter::class)
    val bonusPercent: String? = null,
)
