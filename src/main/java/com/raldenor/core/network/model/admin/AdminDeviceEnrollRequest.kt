/*
 * Enrollment body that ties a device and key to a challengeId, the kind of id
 * AdminDeviceChallengeResponse carries, and adds a master password, public key, attestation chain,
 * integrity token and signature.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Only deviceName, fingerprint, deviceModel, osVersion and serialNumber may be null; each
 * remaining field must be given.
 */
data class AdminDeviceEnrollRequest(
    @SerializedName("challenge_id")
    val challengeId: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("key_id")
    val keyId: String,
    @SerializedName("device_name")
    val deviceName: String?,
    @SerializedName("fingerprint")
    val fingerprint: String?,
    @SerializedName("master_password")
    val masterPassword: String,
    @SerializedName("public_key")
    val publicKey: String,
    @SerializedName("attestation_chain")
    val attestationChain: List<String>,
    @SerializedName("integrity_token")
    val integrityToken: String,
    @SerializedName("signature")
    val signature: String,
    @SerializedName("device_model")
    val deviceModel: String?,
    @SerializedName("os_version")
    val osVersion: String?,
    @SerializedName("serial_number")
    val serialNumber: String?
)
