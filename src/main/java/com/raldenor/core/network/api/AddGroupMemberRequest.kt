package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class AddGroupMemberRequest(
    @SerializedName("user_id") val userId: String,
)
