package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDeviceTrustDto(
    @SerializedName("is_trusted") val isTrusted: Boolean,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("key_id") val keyId: String?,
    @SerializedName("last_verified_at") val lastVerifiedAt: Long?,
)
