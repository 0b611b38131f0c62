/*
 * Gson response model; every field has a default, so a missing authenticated key reads as false
 * and missing user details as null.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class AuthCheckResponse(
    @SerializedName("authenticated") val authenticated: Boolean = false,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("role") val role: String? = null,
)
