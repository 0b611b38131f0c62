/*
 * Identifies an asset by code, chain and decimal count, each nullable and defaulting to null.
 */
package com.raldenor.core.network.api

data class ArbitrageAssetKeyResponse(
    val asset_code: String? = null,
    val chain: String? = null,
    val decimals: Int? = null
)
