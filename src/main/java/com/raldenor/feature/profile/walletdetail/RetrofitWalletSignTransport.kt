/*
 * Implements the signing transport over TokenApi and the repositories. Prepare and confirm send
 * the integrity token with the built body and decode the reply as a direct write, so a non-success
 * status becomes a no-effect envelope or a refusal. Read decodes without a direct write, so a
 * non-success reply yields null. Actor and wallet reads turn repository results into the
 * transport's own types.
 */
package com.raldenor.feature.profile.walletdetail

import com.raldenor.core.common.result.Result
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.data.repository.auth.AuthRepositoryImpl
import com.raldenor.domain.referral.repository.ReferralRepository
import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.MemGuardWalletSignWireConfirmation
import com.raldenor.feature.profile.data.MemGuardWalletSignWireIntent
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite
import com.raldenor.feature.profile.data.TokenApi
import com.raldenor.feature.profile.data.confirmBody
import com.raldenor.feature.profile.data.prepareBody
import java.time.Instant

/**
 * The real transport: Retrofit calls, device integrity, the auth repository for the verified actor
 * and the referral repository for the owned wallet.
 */
internal class RetrofitWalletSignTransport(
    private val api: TokenApi,
    private val integrity: UserIntegrityHelper,
    private val referral: ReferralRepository,
    private val auth: AuthRepositoryImpl,
) : MemGuardWalletSignTransport {

    /**
     * Delegates to the integrity helper and passes its nullable token through unchanged.
     */
    override suspend fun requestIntegrityToken(): String? = integrity.requestToken()

    /**
     * The identity comes from the intent's actor and client intent id; no confirmation is reserved
     * at prepare time.
     */
    override suspend fun prepare(
        intent: MemGuardWalletSignWireIntent,
        integrityToken: String,
    ): MemGuardWalletSignEnvelope? = api.prepareMemGuardWalletSign(integrityToken, intent.prepareBody())
        .decodeWalletSignTransportReply(
            identity = WalletSignIntentIdentity(intent.actorUserId, intent.clientIntentId),
            confirmationReserved = false,
            directWrite = MemGuardWalletSignWrite.Prepare,
        )

    /**
     * The identity comes from the intent that the confirmation wraps, and the reply is decoded
     * with the confirmation marked as reserved.
     */
    override suspend fun confirm(
        command: MemGuardWalletSignWireConfirmation,
        integrityToken: String,
    ): MemGuardWalletSignEnvelope? = api.confirmMemGuardWalletSign(integrityToken, command.confirmBody())
        .decodeWalletSignTransportReply(
            identity = WalletSignIntentIdentity(command.intent.actorUserId, command.intent.clientIntentId),
            confirmationReserved = true,
            directWrite = MemGuardWalletSignWrite.Confirm,
        )

    /**
     * Only the client intent id goes on the wire; the caller's reservation flag is passed straight
     * to the decoder.
     */
    override suspend fun read(
        identity: WalletSignIntentIdentity,
        confirmationReserved: Boolean,
    ): MemGuardWalletSignEnvelope? = api.getMemGuardWalletSignOutcome(identity.clientIntentId)
        .decodeWalletSignTransportReply(
            identity = identity,
            confirmationReserved = confirmationReserved,
        )

    /**
     * Only a 401 with no cause counts as signed out; a 401 carrying a cause, any other error, or
     * loading all become Unknown.
     */
    override suspend fun readVerifiedActor(): VerifiedActorRead = when (val actor = auth.getVerifiedActorId()) {
        is Result.Success -> VerifiedActorRead.Verified(actor.data)
        is Result.Error -> if (
            actor.error.code == 401 && actor.error.cause == null
        ) VerifiedActorRead.SignedOut else VerifiedActorRead.Unknown
        is Result.Loading -> VerifiedActorRead.Unknown
    }

    /**
     * A failed license read, a missing verified wallet or an unparseable serverNow each yield
     * null; asOf is the server's time, not the device's.
     */
    override suspend fun readOwnedSignedWallet(): OwnedSignedWallet? {
        val snapshot = referral.getMemGuardLicenses().getOrNull() ?: return null
        val wallet = snapshot.verifiedWallet ?: return null
        val asOf = runCatching { Instant.parse(snapshot.serverNow) }.getOrNull() ?: return null
        return OwnedSignedWallet(
            actorUserId = snapshot.userId,
            bindingId = wallet.bindingId,
            address = wallet.address,
            asOf = asOf,
        )
    }
}
