package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/** Kick request body */
data class KickNodeRequest(
    val reason: String? = null,
    @SerializedName("notify_user") val notifyUser: Boolean = true
)
