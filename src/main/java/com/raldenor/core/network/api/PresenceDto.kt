/*
 * Gson model for presence: a required online flag plus an optional last_seen string.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class PresenceDto(
    val online: Boolean,
    @SerializedName("last_seen") val lastSeen: String? = null,
)
