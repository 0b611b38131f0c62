package com.raldenor.feature.customercabinet

/**
 * Swap-wallet balances, keyed by coin: still loading, unavailable, or ready.
 */
sealed interface SwapWalletBalances {
    data object Loading : SwapWalletBalances

    data object Unavailable : SwapWalletBalances

    /**
     * An empty map is still Ready, which differs from Unavailable.
     */
    data class Ready(val accounts: Map<String, SwapWalletAccount>) : SwapWalletBalances
}
