/*
 * Holds one transaction entry as Gson reads it from JSON, keeping amount and timestamp as raw
 * strings.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Reference fields are optional; their null defaults apply only when Kotlin code builds the
 * object.
 */
data class MoneyHubTransactionDto(
    @SerializedName("id") val id: String,
    @SerializedName("operation_type") val operationType: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("status") val status: String,
    @SerializedName("reference_type") val referenceType: String? = null,
    @SerializedName("reference_id") val referenceId: String? = null,
    @SerializedName("created_at") val createdAt: String,
)
