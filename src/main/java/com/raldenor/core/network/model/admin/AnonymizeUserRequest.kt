/*
 * Gson request body pairing a reason with allow_active, which defaults to true.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AnonymizeUserRequest(
    val reason: String,
    @SerializedName("allow_active")
    val allowActive: Boolean = true
)
