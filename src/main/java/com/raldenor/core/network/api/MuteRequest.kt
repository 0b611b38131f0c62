package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/** Mute request body. */
data class MuteRequest(
    /** `true` to mute, `false` to unmute. */
    @SerializedName("muted") val muted: Boolean = false,
    /** Optional mute duration. */
    @SerializedName("duration") val duration: String? = null,
)
