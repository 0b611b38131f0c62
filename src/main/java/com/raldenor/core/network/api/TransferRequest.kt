/*
 * Transfer request body; Gson writes idempotencyKey as idempotency_key, and asset_type defaults to
 * PNODE.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class TransferRequest(
    val to_identifier: String,
    val amount: Double,
    val password: String,
    val asset_type: String = "PNODE",
    @SerializedName("idempotency_key")
    val idempotencyKey: String
)
