/*
 * Wraps a list of AMM pairs, which defaults to empty when absent.
 */
package com.raldenor.core.network.api

data class AmmPairsResponse(
    val items: List<AmmPairDto> = emptyList(),
)
