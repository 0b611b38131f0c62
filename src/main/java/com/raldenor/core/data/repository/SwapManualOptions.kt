/*
 * Holds the options for a manual swap. Built with no arguments, it means a manual_market execution
 * under the market condition, with no limit or stop price.
 */
package com.raldenor.core.data.repository

data class SwapManualOptions(
        val executionMode: String = MODE_MANUAL_MARKET,
        val conditionType: String = CONDITION_MARKET,
        val limitPrice: String? = null,
        val stopPrice: String? = null,
) {
    companion object {
        const val MODE_MANUAL_MARKET = "manual_market"
        const val MODE_MANUAL_ARBITRAGE = "manual_arbitrage"
        const val CONDITION_MARKET = "market"
    }
}
