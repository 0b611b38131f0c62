/*
 * Request body for registering a device; Gson writes the snake_case names given by SerializedName,
 * and platform is sent as android unless overridden.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class RegisterUserDeviceRequest(
    @SerializedName("device_fingerprint")
    val deviceFingerprint: String,
    val platform: String = "android",
    @SerializedName("device_name")
    val deviceName: String? = null,
    @SerializedName("device_model")
    val deviceModel: String? = null,
    @SerializedName("os_version")
    val osVersion: String? = null,
    @SerializedName("app_version_code")
    val appVersionCode: Int? = null,
)
