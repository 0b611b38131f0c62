package com.raldenor.feature.customercabinet

/** What blocks a swap from being signed; NONE means nothing does. */
enum class SwapBlockReason {
    NONE,
    BUSY,
    ENTER_AMOUNT,
    INVALID_AMOUNT,
    BALANCE_LOADING,
    BALANCE_UNAVAILABLE,
    INSUFFICIENT_BALANCE,
    TOO_MANY_DECIMALS,
    QUOTE_PENDING,
    QUOTE_EXPIRED,
    INSUFFICIENT_GAS,
    GAS_EXCEEDS_OUTPUT,
}
