/*
 * Request body for a promotion, with a Double multiplier and start and end times passed as strings
 * under snake_case keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminCreatePromoRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("multiplier")
    val multiplier: Double,
    @SerializedName("starts_at")
    val startsAt: String,
    @SerializedName("ends_at")
    val endsAt: String,
)
