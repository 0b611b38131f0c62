/*
 * Runs a wallet-signing flow for one signed-in actor by matching server replies against a locally
 * stored pending record, keyed by actorUserId. Every public entry point goes through runFor, which
 * admits one request at a time and turns any session switch into Superseded. The stored record is
 * read only through readPending and changed only through compareAndSet. applyReply maps each reply
 * envelope to a WalletSignStep. Terminal outcomes swap the record out with a compare-and-set, so a
 * record changed meanwhile by another writer yields CheckOriginal instead. The session is
 * rechecked after each suspending call.
 */
package com.raldenor.feature.profile.walletdetail

import com.raldenor.core.data.datastore.PendingMemGuardWalletSign
import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.MemGuardWalletSignWireConfirmation
import com.raldenor.feature.profile.data.MemGuardWalletSignWireIntent
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex

/**
 * 钱包签名协调。
 *
 * 同一时刻只处理一个签名请求；各步骤之间核对当前会话，会话已切换时返回 Superseded。
 */
internal class MemGuardWalletSignCoordinator(
    internal val transport: MemGuardWalletSignTransport,
    internal val readPending: suspend (String) -> PendingMemGuardWalletSign?,
    private val compareAndSet: suspend (
        String,
        PendingMemGuardWalletSign?,
        PendingMemGuardWalletSign?,
    ) -> Boolean,
    private val currentSession: () -> WalletSignSession?,
    private val readActiveBscAddress: suspend (WalletSignSession) -> String?,
) {
    /**
     * Taken only with tryLock, so a second request made while one is running gets Busy at once
     * rather than waiting in a queue.
     */
    private val inFlight = Mutex()

    /**
     * Reserves a fresh pending record for [intent] and sends prepare; the steps are in
     * [prepareWalletSign] (PrepareWalletSign.kt).
     */
    suspend fun prepare(
        session: WalletSignSession,
        intent: MemGuardWalletSignWireIntent,
        startedUnbound: Boolean,
    ): WalletSignStep = runFor(session) { prepareWalletSign(intent, session, startedUnbound) }

    /**
     * Stamps the stored record with the challenge and signature fingerprint, then sends confirm;
     * the steps are in [confirmWalletSign] (ConfirmWalletSign.kt).
     */
    suspend fun confirm(
        session: WalletSignSession,
        command: MemGuardWalletSignWireConfirmation,
    ): WalletSignStep = runFor(session) { confirmWalletSign(command, session) }

    /**
     * Rebuilds the wire intent from the stored record and checks it against the stored
     * fingerprints. It then reads the server's view of that intent and resolves it through
     * applyReply as a read, with no directWrite.
     */
    suspend fun recover(session: WalletSignSession): WalletSignStep = runFor(session) {
        // A failed read gives StorageUnavailable; a successful read with no record gives
        // NoPendingIntent.
        val pending = attempt { readPending(session.actorUserId) }.getOrElse {
            return@runFor WalletSignStep.StorageUnavailable
        } ?: return@runFor WalletSignStep.NoPendingIntent
        if (!isCurrent(session)) return@runFor WalletSignStep.Superseded
        // The stored actor is passed as both expected and current actor. A null result is treated
        // as unusable stored data and reported as StorageUnavailable.
        val wireIntent = MemGuardWalletSignWireIntent.create(
            expectedActorUserId = session.actorUserId,
            currentActorUserId = session.actorUserId,
            clientIntentId = pending.clientIntentId,
            addressInput = pending.address,
        ) ?: return@runFor WalletSignStep.StorageUnavailable
        // && binds tighter than ||, so this reads: the address fingerprint differs, or no
        // challenge is stored yet and the prepare fingerprint differs. Once a challenge is stored,
        // bodyFingerprint holds what confirm stamped into it, so it is not compared with the
        // prepare fingerprint.
        if (wireIntent.addressFingerprint != pending.addressFingerprint ||
            pending.challengeId == null &&
            wireIntent.prepareFingerprint != pending.bodyFingerprint
        ) {
            return@runFor WalletSignStep.StorageUnavailable
        }
        // confirmationReserved tells the transport whether this intent already reached confirm. A
        // failed read becomes a null envelope, which applyReply turns into CheckOriginal.
        val envelope = attempt {
            transport.read(
                WalletSignIntentIdentity(session.actorUserId, pending.clientIntentId),
                confirmationReserved = pending.challengeId != null,
            )
        }.getOrNull()
        applyReply(session, pending, envelope)
    }

    /**
     * Builds the record stored before prepare is sent. It has no challenge yet, and
     * bodyFingerprint holds the prepare fingerprint that recover later compares against.
     */
    internal fun prepareRecord(
        intent: MemGuardWalletSignWireIntent,
        startedUnbound: Boolean?,
    ): PendingMemGuardWalletSign =
        PendingMemGuardWalletSign(
            clientIntentId = intent.clientIntentId,
            challengeId = null,
            address = intent.address,
            addressFingerprint = intent.addressFingerprint,
            bodyFingerprint = intent.prepareFingerprint,
            startedUnbound = startedUnbound,
        )

    // 存储记录与预期一致时返回 null，否则返回应当结束流程的步骤。
    internal suspend fun checkStored(
        session: WalletSignSession,
        expected: PendingMemGuardWalletSign?,
    ): WalletSignStep? {
        // A failed read ends with StorageUnavailable. For example, if expected has no challengeId
        // but the stored record carries one, the two differ and the result is CheckOriginal.
        val stored = attempt { readPending(session.actorUserId) }.getOrElse {
            return WalletSignStep.StorageUnavailable
        }
        if (!isCurrent(session)) return WalletSignStep.Superseded
        return if (stored != expected) WalletSignStep.CheckOriginal else null
    }

    // 成功占位时返回 null，否则返回应当结束流程的步骤。
    internal suspend fun reserve(
        session: WalletSignSession,
        expected: PendingMemGuardWalletSign?,
        replacement: PendingMemGuardWalletSign?,
    ): WalletSignStep? {
        // The session is checked both before and after the compare-and-set. A write that lands for
        // an old session is therefore still reported as Superseded, not as success.
        if (!isCurrent(session)) return WalletSignStep.Superseded
        val acquired = attempt {
            compareAndSet(session.actorUserId, expected, replacement)
        }.getOrElse {
            return WalletSignStep.StorageUnavailable
        }
        if (!isCurrent(session)) return WalletSignStep.Superseded
        // false from compareAndSet means the stored record was not the expected one.
        return if (!acquired) WalletSignStep.CheckOriginal else null
    }

    /**
     * directWrite is null when the envelope came from a recover read, and names the request when
     * it is the direct reply to prepare or confirm. Several envelopes are acted on only in some of
     * these cases and otherwise fall back to CheckOriginal. beforeWrite is the record that may be
     * put back when the session needs a refresh.
     */
    internal suspend fun applyReply(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        envelope: MemGuardWalletSignEnvelope?,
        directWrite: MemGuardWalletSignWrite? = null,
        beforeWrite: PendingMemGuardWalletSign? = null,
    ): WalletSignStep {
        if (!isCurrent(session)) return WalletSignStep.Superseded
        return when (envelope) {
            null -> WalletSignStep.CheckOriginal

            is MemGuardWalletSignEnvelope.ChallengeReady -> {
                // A challenge reply while a challenge is already stored does not fit this record.
                if (sign.challengeId != null) return WalletSignStep.CheckOriginal
                // On the read path the account's active address is checked as well, because the
                // wallet may have changed since prepare.
                if (directWrite == null) {
                    return restoreChallenge(session, sign, envelope)
                }
                // For a direct prepare reply, the stored record must still equal sign before the
                // challenge is handed out.
                checkStored(session, sign)
                    ?: WalletSignStep.Challenge(sign, envelope)
            }

            is MemGuardWalletSignEnvelope.PrepareDeviceUnavailableNoEffect -> {
                val identity = WalletSignIntentIdentity(
                    session.actorUserId,
                    sign.clientIntentId,
                )
                // Only a direct prepare reply, before any challenge, for this exact actor and
                // client intent clears the record as DeviceCheckUnavailable.
                if (
                    directWrite == MemGuardWalletSignWrite.Prepare &&
                    sign.challengeId == null &&
                    envelope.identity == identity
                ) {
                    clearTerminal(session, sign, WalletSignStep.DeviceCheckUnavailable)
                } else {
                    WalletSignStep.CheckOriginal
                }
            }

            is MemGuardWalletSignEnvelope.PreparationExpiredNoEffect -> {
                val identity = WalletSignIntentIdentity(
                    session.actorUserId,
                    sign.clientIntentId,
                )
                // Unlike the device case, this also accepts a recover read (null directWrite), but
                // never a confirm reply.
                if (
                    directWrite != MemGuardWalletSignWrite.Confirm &&
                    sign.challengeId == null &&
                    envelope.identity == identity
                ) {
                    clearTerminal(
                        session,
                        sign,
                        WalletSignStep.PreparationExpired(sign.address),
                    )
                } else {
                    WalletSignStep.CheckOriginal
                }
            }

            is MemGuardWalletSignEnvelope.AlreadySignedNoEffect -> {
                val identity = WalletSignIntentIdentity(
                    session.actorUserId,
                    sign.clientIntentId,
                )
                // Only a direct confirm reply with a stored challenge goes on to the owned-wallet
                // check.
                if (
                    directWrite == MemGuardWalletSignWrite.Confirm &&
                    sign.challengeId != null &&
                    envelope.identity == identity
                ) {
                    confirmExistingWallet(session, sign)
                } else {
                    WalletSignStep.CheckOriginal
                }
            }

            is MemGuardWalletSignEnvelope.RejectedNoEffect -> {
                val identity = WalletSignIntentIdentity(
                    session.actorUserId,
                    sign.clientIntentId,
                )
                // A direct prepare or confirm reply may end in Rejected; a read never does.
                if (directWrite == null || envelope.identity != identity) {
                    WalletSignStep.CheckOriginal
                } else {
                    clearTerminal(
                        session,
                        sign,
                        WalletSignStep.Rejected(envelope.reason, sign.address),
                    )
                }
            }

            MemGuardWalletSignEnvelope.DeviceRejectedNoEffect -> {
                if (directWrite == null) {
                    WalletSignStep.CheckOriginal
                } else {
                    clearTerminal(session, sign, WalletSignStep.DeviceRejected)
                }
            }

            MemGuardWalletSignEnvelope.SessionRefreshRequiredNoEffect -> {
                if (directWrite == null) {
                    WalletSignStep.CheckOriginal
                } else {
                    // Depending on the verified actor, the record is either reset to beforeWrite
                    // or cleared.
                    afterUnauthorized(session, sign, beforeWrite)
                }
            }

            is MemGuardWalletSignEnvelope.Terminal -> {
                val identity = WalletSignIntentIdentity(
                    session.actorUserId,
                    sign.clientIntentId,
                )
                when (val outcome = envelope.outcome) {
                    // An unresolved readback leaves the record in place.
                    WalletSignReadback.Unresolved -> WalletSignStep.CheckOriginal
                    is WalletSignReadback.Rejected -> {
                        // A readback for another intent, or one with a blank reason, is not
                        // treated as a rejection.
                        if (
                            outcome.intent != identity ||
                            outcome.reason.isBlank()
                        ) {
                            WalletSignStep.CheckOriginal
                        } else {
                            clearTerminal(
                                session,
                                sign,
                                WalletSignStep.Rejected(outcome.reason, sign.address),
                            )
                        }
                    }
                    is WalletSignReadback.Confirmed -> {
                        confirmOwnedWallet(session, sign, identity, outcome)
                    }
                }
            }
        }
    }

    private suspend fun afterUnauthorized(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        beforeWrite: PendingMemGuardWalletSign?,
    ): WalletSignStep {
        // A failed actor read is handled the same as Unknown.
        val actor = attempt { transport.readVerifiedActor() }.getOrDefault(
            VerifiedActorRead.Unknown,
        )
        if (!isCurrent(session)) return WalletSignStep.Superseded
        return when (actor) {
            // Unknown, and a verified actor equal to the session's, both put beforeWrite back
            // instead of clearing. A signed-out or different actor clears the record and returns
            // SignInRequired.
            VerifiedActorRead.Unknown -> {
                replaceTerminal(
                    session = session,
                    sign = sign,
                    replacement = beforeWrite,
                    terminal = WalletSignStep.SessionUnverified,
                )
            }

            VerifiedActorRead.SignedOut -> {
                clearTerminal(session, sign, WalletSignStep.SignInRequired)
            }

            is VerifiedActorRead.Verified -> {
                if (actor.actorUserId != session.actorUserId) {
                    clearTerminal(session, sign, WalletSignStep.SignInRequired)
                } else {
                    replaceTerminal(
                        session = session,
                        sign = sign,
                        replacement = beforeWrite,
                        terminal = WalletSignStep.SessionRefreshed,
                    )
                }
            }
        }
    }

    /**
     * Used when a challenge is recovered by read. It requires the stored record to be unchanged
     * and the account's active BSC address to still fit the intent.
     */
    private suspend fun restoreChallenge(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        envelope: MemGuardWalletSignEnvelope.ChallengeReady,
    ): WalletSignStep {
        val address = attempt { readActiveBscAddress(session) }.getOrNull()
        if (!isCurrent(session)) return WalletSignStep.Superseded
        // The stored-record check runs before the address check, so a changed record outranks a
        // failed address read.
        checkStored(session, sign)?.let { return it }
        if (address == null) return WalletSignStep.CheckOriginal
        // 空地址表示当前未绑定钱包，只有从未绑定状态开始的意图才可继续。
        val same = if (address.isEmpty()) {
            sign.startedUnbound == true
        } else {
            // For example, an active "0xAB12" and a stored "0xab12" match, because case is
            // ignored.
            address.equals(sign.address, ignoreCase = true)
        }
        if (!same) return WalletSignStep.ActiveAddressChanged
        return WalletSignStep.Challenge(sign, envelope)
    }

    /**
     * Handles a server reply that the intent was already signed. It is accepted only if the owned
     * signed wallet belongs to this actor, has the intended address and has a well-formed binding
     * id.
     */
    private suspend fun confirmExistingWallet(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
    ): WalletSignStep {
        val wallet = attempt { transport.readOwnedSignedWallet() }.getOrNull()
        if (!isCurrent(session)) return WalletSignStep.Superseded
        if (
            wallet == null ||
            wallet.actorUserId != session.actorUserId ||
            !wallet.address.equals(sign.address, ignoreCase = true)
        ) {
            return WalletSignStep.CheckOriginal
        }
        val binding = runCatching {
            UUID.fromString(wallet.bindingId)
        }.getOrNull()
        // The binding id must parse as a UUID, must not be the all-zero UUID, and must equal its
        // own canonical string. An id with upper-case hex parses but prints in lower case, so it
        // is refused.
        if (
            binding == null ||
            binding.mostSignificantBits == 0L && binding.leastSignificantBits == 0L ||
            binding.toString() != wallet.bindingId
        ) {
            return WalletSignStep.CheckOriginal
        }
        return clearTerminal(session, sign, WalletSignStep.AlreadyConfirmed)
    }

    /**
     * Accepts a confirmed readback only when it matches the stored intent, the stored challenge
     * and the normalized address. It then asks resolveWalletSignOutcome, using a freshly read
     * owned wallet, whether the sign is confirmed.
     */
    private suspend fun confirmOwnedWallet(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        identity: WalletSignIntentIdentity,
        receipt: WalletSignReadback.Confirmed,
    ): WalletSignStep {
        // Without a stored challenge, there is nothing to match the receipt against.
        val challengeId = sign.challengeId
            ?: return WalletSignStep.CheckOriginal
        if (
            receipt.intent != identity ||
            receipt.challengeId != challengeId
        ) {
            return WalletSignStep.CheckOriginal
        }
        // Normalizes the receipt's address the same way the stored one was, so both the address
        // text and the fingerprint can be compared.
        val wireIntent = MemGuardWalletSignWireIntent.create(
            session.actorUserId,
            session.actorUserId,
            sign.clientIntentId,
            receipt.address,
        ) ?: return WalletSignStep.CheckOriginal
        if (
            wireIntent.address != sign.address ||
            wireIntent.addressFingerprint != sign.addressFingerprint
        ) {
            return WalletSignStep.CheckOriginal
        }
        val intent = WalletSignIntent(
            session.actorUserId,
            sign.clientIntentId,
            challengeId,
            wireIntent.address,
        )
        // A failed wallet read passes null on to resolveWalletSignOutcome rather than ending here.
        val wallet = attempt { transport.readOwnedSignedWallet() }.getOrNull()
        if (!isCurrent(session)) return WalletSignStep.Superseded
        val resolution = resolveWalletSignOutcome(
            intent,
            session.actorUserId,
            receipt,
            wallet,
        )
        // Any resolution other than Confirmed leaves the record for a later check.
        return if (resolution == WalletSignResolution.Confirmed) {
            clearTerminal(session, sign, WalletSignStep.Confirmed)
        } else {
            WalletSignStep.CheckOriginal
        }
    }

    private suspend fun clearTerminal(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        terminal: WalletSignStep,
    ): WalletSignStep = replaceTerminal(
        session = session,
        sign = sign,
        replacement = null,
        terminal = terminal,
    )

    /**
     * Ends the flow with terminal only if the stored record was still sign and was swapped for
     * replacement. A lost race gives CheckOriginal; a storage failure gives StorageUnavailable.
     */
    private suspend fun replaceTerminal(
        session: WalletSignSession,
        sign: PendingMemGuardWalletSign,
        replacement: PendingMemGuardWalletSign?,
        terminal: WalletSignStep,
    ): WalletSignStep {
        if (!isCurrent(session)) return WalletSignStep.Superseded
        val replaced = attempt {
            compareAndSet(session.actorUserId, sign, replacement)
        }.getOrElse { return WalletSignStep.StorageUnavailable }
        if (!isCurrent(session)) return WalletSignStep.Superseded
        return if (replaced) terminal else WalletSignStep.CheckOriginal
    }

    /**
     * Both a transport failure and a blank token give null.
     */
    internal suspend fun integrityToken(): String? =
        attempt { transport.requestIntegrityToken() }.getOrNull()
            ?.takeIf(String::isNotBlank)

    internal suspend fun isCurrent(session: WalletSignSession): Boolean {
        // ensureActive throws CancellationException once the coroutine is cancelled, so every
        // session check is also a cancellation point.
        currentCoroutineContext().ensureActive()
        return currentSession() == session
    }

    private suspend fun runFor(
        session: WalletSignSession,
        block: suspend () -> WalletSignStep,
    ): WalletSignStep {
        if (!isCurrent(session)) return WalletSignStep.Superseded
        // tryLock does not suspend. The lock is released in finally, even on the early return
        // below or on an exception.
        if (!inFlight.tryLock()) return WalletSignStep.Busy
        return try {
            // Checked again once the lock is held, before any work starts.
            if (!isCurrent(session)) return WalletSignStep.Superseded
            val result = block()
            // A result computed for a session that was switched while block ran is replaced with
            // Superseded.
            if (isCurrent(session)) result else WalletSignStep.Superseded
        } finally {
            inFlight.unlock()
        }
    }

    // 取消继续向外传播，其余异常收进 Result。
    internal suspend fun <T> attempt(
        block: suspend () -> T,
    ): Result<T> = try {
        Result.success(block())
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        // Only Exception is caught, so Errors still propagate to the caller.
        Result.failure(cause)
    }
}
