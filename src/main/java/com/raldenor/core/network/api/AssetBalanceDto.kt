/*
 * Carries one asset balance, with amounts and prices kept as strings.
 */
package com.raldenor.core.network.api

data class AssetBalanceDto(
    val asset_type: String? = null,
    val available: String? = null,
    val usd_price: String? = "0",
    val usd_value: String? = "0",
    val transferable: String? = null
)
