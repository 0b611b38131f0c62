/*
 * Asset by code, chain and decimals; label joins code and chain.
 */
package com.raldenor.core.data.repository

data class ArbitrageAsset(
    val code: String,
    val chain: String,
    val decimals: Int,
) {
    val label: String
        get() = "$code · $chain"
}
