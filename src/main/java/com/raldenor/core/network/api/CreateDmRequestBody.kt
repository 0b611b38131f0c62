/*
 * Request body for opening a direct message to one user with optional intro content.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Only toUserId is required; the other fields default to null.
 */
data class CreateDmRequestBody(
    @SerializedName("to_user_id") val toUserId: String,
    @SerializedName("intro_text") val introText: String? = null,
    @SerializedName("intro_image_url") val introImageUrl: String? = null,
    @SerializedName("client_req_id") val clientReqId: String? = null
)
