/*
 * Lists every outcome a wallet sign step can end in as one sealed type, so an exhaustive `when`
 * over it must handle each case; most outcomes are plain singletons, while a few carry the address
 * or challenge data a caller needs next.
 */
package com.raldenor.feature.profile.walletdetail

import com.raldenor.core.data.datastore.PendingMemGuardWalletSign
import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope

/** Outcome of the wallet sign step. */
sealed interface WalletSignStep {
    /**
     * Data objects are singletons with generated equality and a toString of their own name, so
     * they compare reliably.
     */
    data object Busy : WalletSignStep
    data object DeviceCheckUnavailable : WalletSignStep
    data object StorageUnavailable : WalletSignStep
    data object SignInRequired : WalletSignStep
    data object NoPendingIntent : WalletSignStep
    data object DeviceRejected : WalletSignStep
    data object Superseded : WalletSignStep
    data object SessionUnverified : WalletSignStep

    data object ActiveAddressChanged : WalletSignStep

    data object Confirmed : WalletSignStep
    data object AlreadyConfirmed : WalletSignStep

    data object CheckOriginal : WalletSignStep

    data object WalletReadUnavailable : WalletSignStep

    data object SessionRefreshed : WalletSignStep

    /** The prepared request for [address] expired. */
    data class PreparationExpired(val address: String) : WalletSignStep

    /**
     * Both values are free-form strings that the type itself does not check.
     */
    data class Rejected(val reason: String, val address: String) : WalletSignStep

    /**
     * Pairs the stored pending record with the ready envelope.
     */
    data class Challenge(
        val pending: PendingMemGuardWalletSign,
        val message: MemGuardWalletSignEnvelope.ChallengeReady,
    ) : WalletSignStep
}
