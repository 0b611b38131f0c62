/*
 * Holds one opportunity epoch, with its route, pool totals, ranking asset and state. Each field is
 * nullable and defaults to null.
 */
package com.raldenor.core.network.api

/**
 * Like the claim amounts, pool totals are kept as strings.
 */
data class ArbitrageOpportunityEpochResponse(
    val schema_version: Int? = null,
    val epoch_id: String? = null,
    val opportunity_id: String? = null,
    val route: ArbitrageOpportunityRouteResponse? = null,
    val total_input_pool_atomic: String? = null,
    val total_net_pool_reference_atomic: String? = null,
    val ranking_reference_asset: ArbitrageAssetKeyResponse? = null,
    val policy_version: String? = null,
    val expires_at: String? = null,
    val state: String? = null,
    val proof_digest: String? = null,
)
