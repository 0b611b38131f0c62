package com.raldenor.feature.profile.walletdetail

import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.MemGuardWalletSignWireConfirmation
import com.raldenor.feature.profile.data.MemGuardWalletSignWireIntent

/**
 * The seam the signing view model crosses to reach the backend or the integrity client: token
 * acquisition, the three contract calls, verified-actor resolution, and the owned-wallet read.
 */
internal interface MemGuardWalletSignTransport {
    /** Acquire a device-integrity token. */
    suspend fun requestIntegrityToken(): String?

    /** Send the prepare body and decode the reply. */
    suspend fun prepare(
        intent: MemGuardWalletSignWireIntent,
        integrityToken: String,
    ): MemGuardWalletSignEnvelope?

    /** Send the confirm body and decode the reply. */
    suspend fun confirm(
        command: MemGuardWalletSignWireConfirmation,
        integrityToken: String,
    ): MemGuardWalletSignEnvelope?

    /** Read the recorded outcome for an intent. Null on a non-success reply. */
    suspend fun read(
        identity: WalletSignIntentIdentity,
        confirmationReserved: Boolean,
    ): MemGuardWalletSignEnvelope?

    /** Resolve the current verified actor. */
    suspend fun readVerifiedActor(): VerifiedActorRead

    /** Read the member's verified signed wallet ownership. */
    suspend fun readOwnedSignedWallet(): OwnedSignedWallet?
}
