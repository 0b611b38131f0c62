package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import java.util.Locale

private const val RATE_REFRESH_CHECK_MS = 10_000L

private const val RATE_STALE_MS = 60_000L

/**
 * Drops any chain suffix and upper-cases, so "usdt-bsc" gives "USDT"; null gives "".
 */
private fun assetCode(currency: String?): String {
    return (currency ?: "").substringBefore("-").uppercase(Locale.US)
}

internal fun assetLabel(assetCode: String, chain: String = "BSC"): String {
    val asset = assetCode.uppercase(Locale.US)
    val resolvedChain = chain.ifBlank { "BSC" }.uppercase(Locale.US)
    return if (asset.isBlank()) "" else "$asset-$resolvedChain"
}

internal fun balanceFor(balances: List<InvestorBalanceDto>, currency: String): Double {
    val wanted = assetCode(currency)
    // Matches by asset only, ignoring chain; the first match wins, and no match gives 0.0.
    return balances.firstOrNull { assetCode(it.currency) == wanted }?.amount ?: 0.0
}

internal fun swapDirection(fromCurrency: String, toCurrency: String): String {
    val from = assetCode(fromCurrency).lowercase(Locale.US)
    val to = assetCode(toCurrency).lowercase(Locale.US)
    // "USDT-BSC" to "pnode" gives "usdt_to_pnode".
    return "${from}_to_$to"
}
