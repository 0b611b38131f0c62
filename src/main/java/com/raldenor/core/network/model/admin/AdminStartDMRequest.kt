package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminStartDMRequest(
    @SerializedName("user_id") val userId: String,
)
