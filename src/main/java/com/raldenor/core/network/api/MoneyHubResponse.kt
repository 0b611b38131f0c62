package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Money Hub aggregator response.
 */
data class MoneyHubResponse(
    @SerializedName("user_id") val userId: String,
    @SerializedName("generated_at") val generatedAt: String,
    @SerializedName("schema_version") val schemaVersion: String,
    @SerializedName("accounts") val accounts: List<MoneyHubAccountDto>,
    @SerializedName("flows") val flows: MoneyHubFlowsDto,
    @SerializedName("fees") val fees: MoneyHubFeesDto,
    /** Optional: null when the field is absent (Gson does not run this constructor). */
    @SerializedName("recent_transactions") val recentTransactions: List<MoneyHubTransactionDto>? = null,
    /**
     * Whether the returned credit lines are complete. Optional: null when
     * the field is absent.
     */
    @SerializedName("credits_complete") val creditsComplete: Boolean? = null,
)
