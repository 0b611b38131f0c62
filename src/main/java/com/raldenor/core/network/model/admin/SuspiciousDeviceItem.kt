/*
 * Flagged device record; because every property has a default, Kotlin adds a no-arg constructor,
 * so Gson leaves missing keys at these defaults.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SuspiciousDeviceItem(
    @SerializedName("fingerprint") val fingerprint: String = "",
    @SerializedName("score") val score: Int = 0,
    @SerializedName("last_seen") val lastSeen: String = "",
)
