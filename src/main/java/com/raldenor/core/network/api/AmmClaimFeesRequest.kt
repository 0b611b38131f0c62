/*
 * Fee-claim body carrying a pair id and an idempotency key.
 */
package com.raldenor.core.network.api

data class AmmClaimFeesRequest(
    val pair_id: String,
    val idempotency_key: String
)
