/*
 * Price and market figures for a token; every field is nullable, and only unavailable defaults to
 * null.
 */
package com.raldenor.feature.profile.data

data class TokenPriceResponse(
    val unavailable: Boolean? = null,
    val price_usd: String?,
    val price_bnb: String?,
    val price_change_1h: Float?,
    val price_change_24h: Float?,
    val price_change_7d: Float?,
    val volume_24h: String?,
    val liquidity: String?,
    val market_cap: String?,
    val last_updated: String?,
    val contract_address: String?,
    val chain: String?,
)
