/*
 * Gson model of one provider withdrawal entry, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Amount is a Double, while status and requestedAt stay as raw strings.
 */
data class ProviderWithdrawalItem(
    @SerializedName("id") val id: String,
    @SerializedName("provider_id") val providerId: String,
    @SerializedName("provider_email") val providerEmail: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("status") val status: String,
    @SerializedName("requested_at") val requestedAt: String,
)
