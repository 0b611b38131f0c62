/*
 * One liquidity pair to seed with fixed decimal amounts; key is the lowercase "base-quote" codes,
 * and label adds chains.
 */
package com.raldenor.core.data.repository

internal data class AmmProofAddPlan(
    val baseAssetCode: String,
    val baseChain: String,
    val quoteAssetCode: String,
    val quoteChain: String,
    val baseAmount: String,
    val quoteAmount: String,
) {
    val key: String = "$baseAssetCode-$quoteAssetCode".lowercase()
    val label: String = "$baseAssetCode-$baseChain / $quoteAssetCode-$quoteChain"
}
