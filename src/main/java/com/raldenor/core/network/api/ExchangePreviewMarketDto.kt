/*
 * Holds a market's identifier, symbol, status and policy version, all optional.
 */
package com.raldenor.core.network.api

data class ExchangePreviewMarketDto(
    val market_id: String? = null,
    val symbol: String? = null,
    val status: String? = null,
    val policy_version: Long? = null,
)
