/*
 * Describes a top-up token by symbol, contract, decimal places and an optional USD price.
 */
package com.raldenor.feature.topup

import java.math.BigDecimal

data class TopupTokenInfo(
    val symbol: String,
    val contract: String,
    val decimals: Int,
    val priceUsd: BigDecimal? = null
)
