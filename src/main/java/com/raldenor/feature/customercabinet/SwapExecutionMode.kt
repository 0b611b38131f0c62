/*
 * Execution modes for a swap, each carrying its API string.
 */
package com.raldenor.feature.customercabinet

enum class SwapExecutionMode(val apiValue: String) {
    MANUAL_MARKET("manual_market"),
    MANUAL_ARBITRAGE("manual_arbitrage"),
}
