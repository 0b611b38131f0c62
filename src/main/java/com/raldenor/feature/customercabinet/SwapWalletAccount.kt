package com.raldenor.feature.customercabinet

import java.math.BigDecimal

/** Available balance of one swap-wallet asset, with its number of decimals. */
data class SwapWalletAccount(
    val available: BigDecimal,
    val decimals: Int,
)
