/*
 * Gson maps the snake_case JSON keys onto these camelCase properties through @SerializedName. The
 * response comes back as raw values: timestamps and status stay strings, and nothing here parses
 * or checks them.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only lastHeartbeatAt is declared nullable. Gson's reflective binding does not enforce Kotlin
 * non-null types, so a missing key can still leave null in the other properties. storageQuotaBytes
 * is a Long, so it holds quotas above Int's limit of about 2.1 billion.
 */
data class DistributedLedgerProfileResponse(
    @SerializedName("id") val id: String,
    @SerializedName("device_ref") val deviceRef: String,
    @SerializedName("node_class") val nodeClass: String,
    @SerializedName("validation_opt_in") val validationOptIn: Boolean,
    @SerializedName("storage_opt_in") val storageOptIn: Boolean,
    @SerializedName("public_key_fingerprint") val publicKeyFingerprint: String,
    @SerializedName("storage_quota_bytes") val storageQuotaBytes: Long,
    @SerializedName("validation_quota") val validationQuota: Int,
    @SerializedName("failure_domain") val failureDomain: String,
    @SerializedName("status") val status: String,
    @SerializedName("reputation_score") val reputationScore: Double,
    @SerializedName("last_heartbeat_at") val lastHeartbeatAt: String?
)
