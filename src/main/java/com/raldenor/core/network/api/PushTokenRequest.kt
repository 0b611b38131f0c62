/*
 * Push-token registration body; Gson writes deviceId and appVersion under snake_case keys, and
 * platform defaults to android.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class PushTokenRequest(
    val token: String,
    val platform: String = "android",
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("app_version") val appVersion: String? = null,
)
