/*
 * Reads the JSON enabled flag into isEnabled for two-factor status.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class TwoFactorStatusResponse(
    @SerializedName("enabled")
    val isEnabled: Boolean
)
