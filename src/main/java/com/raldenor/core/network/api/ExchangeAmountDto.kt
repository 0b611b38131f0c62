/*
 * Pairs an asset id with an amount string, and either may be null.
 */
package com.raldenor.core.network.api

data class ExchangeAmountDto(
    val asset_id: String? = null,
    val amount: String? = null
)
