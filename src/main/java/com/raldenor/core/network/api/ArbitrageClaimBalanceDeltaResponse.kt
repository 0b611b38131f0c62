/*
 * Pairs an asset with its atomic balance before and after, plus the delta, all as nullable
 * strings.
 */
package com.raldenor.core.network.api

data class ArbitrageClaimBalanceDeltaResponse(
    val asset: ArbitrageAssetKeyResponse? = null,
    val before_atomic: String? = null,
    val after_atomic: String? = null,
    val delta_atomic: String? = null
)
