/*
 * Describes a device's ledger participation, written by Gson with snake_case keys: node class and
 * opt-ins, a Base64 public key, requested versus available storage bytes, and power and network
 * state.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only batteryPercent is nullable, so a device with no battery reading can still build the
 * request.
 */
data class DistributedLedgerProfileRequest(
    @SerializedName("device_ref") val deviceRef: String,
    @SerializedName("node_class") val nodeClass: String,
    @SerializedName("validation_opt_in") val validationOptIn: Boolean,
    @SerializedName("storage_opt_in") val storageOptIn: Boolean,
    @SerializedName("public_key_base64") val publicKeyBase64: String,
    @SerializedName("requested_storage_bytes") val requestedStorageBytes: Long,
    @SerializedName("available_storage_bytes") val availableStorageBytes: Long,
    @SerializedName("battery_percent") val batteryPercent: Int?,
    @SerializedName("charging") val charging: Boolean,
    @SerializedName("metered_network") val meteredNetwork: Boolean,
)
