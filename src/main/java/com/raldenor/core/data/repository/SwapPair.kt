/*
 * Pairs an asset code with a chain for each side of a swap.
 */
package com.raldenor.core.data.repository

internal data class SwapPair(
    val fromAssetCode: String,
    val fromChain: String,
    val toAssetCode: String,
    val toChain: String,
)
