/*
 * Request body that sends the device id under the JSON key device_id.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class RevokePushTokenRequest(
    @SerializedName("device_id") val deviceId: String,
)
