/*
 * Exchange account state: market status, asset balances, and optional user and market IDs.
 */
package com.raldenor.core.data.repository

data class ExchangeAccount(
    val marketStatus: String,
    val assets: List<ExchangeAccountAsset>,
    val userId: String? = null,
    val marketId: String? = null
)
