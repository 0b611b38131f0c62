/*
 * Claims an opportunity within an epoch, carrying an idempotency key and two displayed proof
 * digests; schema_version defaults to 1.
 */
package com.raldenor.core.network.api

data class ArbitrageClaimRequest(
    val schema_version: Int = 1,
    val epoch_id: String,
    val opportunity_id: String,
    val idempotency_key: String,
    val displayed_quote_proof_digest: String,
    val displayed_overlay_proof_digest: String
)
