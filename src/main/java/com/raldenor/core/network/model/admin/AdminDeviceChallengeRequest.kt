/*
 * Request body naming a device, an optional keyId and a purpose, written under snake_case JSON
 * keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDeviceChallengeRequest(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("key_id")
    val keyId: String?,
    @SerializedName("purpose")
    val purpose: String
)
