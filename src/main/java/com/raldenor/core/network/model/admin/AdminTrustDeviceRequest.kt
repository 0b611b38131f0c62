/*
 * Gson writes these fields under snake_case keys; device name and fingerprint may be null, while
 * device id and master password may not.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminTrustDeviceRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String?,
    @SerializedName("fingerprint") val fingerprint: String?,
    @SerializedName("master_password") val masterPassword: String
)
