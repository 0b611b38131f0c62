package com.raldenor.feature.profile.walletdetail

/**
 * Sealed; only Rejected carries data, and the other cases are singletons.
 */
sealed interface WalletSignResolution {
    data object ReadOwnedWallet : WalletSignResolution

    data object CheckIntent : WalletSignResolution

    data object Confirmed : WalletSignResolution

    data object IgnorePreviousActor : WalletSignResolution

    data class Rejected(
        val reason: String,
    ) : WalletSignResolution
}
