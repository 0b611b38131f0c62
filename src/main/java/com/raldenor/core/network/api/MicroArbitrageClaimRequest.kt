/*
 * Request body claiming one opportunity by opportunity_id with an idempotency_key; cluster_ref is
 * optional.
 */
package com.raldenor.core.network.api

data class MicroArbitrageClaimRequest(
    val opportunity_id: String,
    val idempotency_key: String,
    val cluster_ref: String? = null
)
