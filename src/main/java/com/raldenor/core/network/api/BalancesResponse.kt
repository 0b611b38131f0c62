/*
 * Wraps a nullable balances list and a USD portfolio total string that defaults to "0".
 */
package com.raldenor.core.network.api

data class BalancesResponse(val balances: List<AssetBalanceDto>?, val total_portfolio_usd: String = "0")
