/*
 * Holds the nullable description of one market asset.
 */
package com.raldenor.core.network.api

data class ExchangeMarketAssetDto(
    val code: String? = null,
    val chain: String? = null,
    val display_symbol: String? = null,
    val decimals: Int? = null,
)
