package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class UserActivityDto(
    val type: String,
    val description: String,
    @SerializedName("created_at") val createdAt: String,
)
