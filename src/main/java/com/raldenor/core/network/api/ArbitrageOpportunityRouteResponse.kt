/*
 * Holds one arbitrage route as the server returns it; every field is nullable, so an absent key
 * leaves null rather than failing.
 */
package com.raldenor.core.network.api

/**
 * The atomic input amounts are strings and must be parsed before arithmetic.
 */
data class ArbitrageOpportunityRouteResponse(
    val source: ArbitrageAssetKeyResponse? = null,
    val asset_path: List<ArbitrageAssetKeyResponse>? = null,
    val pair_ids: List<String>? = null,
    val leg_fee_bps: List<Int>? = null,
    val max_input_reserve_bps: Int? = null,
    val minimum_executable_input_atomic: String? = null,
    val maximum_executable_input_atomic: String? = null,
    val canonical_slice_input_atomic: String? = null,
    val reserve_versions: Map<String, Long>? = null,
)
