/*
 * Models each possible result of a wallet signing step as a closed set, so an exhaustive when over
 * it must handle every case. Cases named NoEffect report that nothing was done, and four of them
 * name the sign intent involved.
 */
package com.raldenor.feature.profile.data

import com.raldenor.feature.profile.walletdetail.WalletSignIntentIdentity
import com.raldenor.feature.profile.walletdetail.WalletSignReadback
import java.time.Instant

sealed interface MemGuardWalletSignEnvelope {
    /**
     * Holds a challenge id and message together with the instant the challenge expires.
     */
    data class ChallengeReady(
        val challengeId: String,
        val message: String,
        val expiresAt: Instant,
    ) : MemGuardWalletSignEnvelope

    data object SessionRefreshRequiredNoEffect : MemGuardWalletSignEnvelope
    data object DeviceRejectedNoEffect : MemGuardWalletSignEnvelope
    data class AlreadySignedNoEffect(val identity: WalletSignIntentIdentity) : MemGuardWalletSignEnvelope
    data class PreparationExpiredNoEffect(val identity: WalletSignIntentIdentity) : MemGuardWalletSignEnvelope
    data class RejectedNoEffect(val identity: WalletSignIntentIdentity, val reason: String) : MemGuardWalletSignEnvelope
    data class PrepareDeviceUnavailableNoEffect(val identity: WalletSignIntentIdentity) : MemGuardWalletSignEnvelope
    /**
     * The only case that carries a final readback outcome.
     */
    data class Terminal(val outcome: WalletSignReadback) : MemGuardWalletSignEnvelope
}
