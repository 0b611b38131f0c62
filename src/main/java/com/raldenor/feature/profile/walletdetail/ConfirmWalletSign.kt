/*
 * Moves a wallet sign flow to confirmation: it checks the actor, reloads the stored pending record
 * and requires it to still match the intent, then reserves a copy carrying the challenge details
 * before sending the confirm request and passing the reply to applyReply.
 */
package com.raldenor.feature.profile.walletdetail

import com.raldenor.feature.profile.data.MemGuardWalletSignWireConfirmation
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite

internal suspend fun MemGuardWalletSignCoordinator.confirmWalletSign(
    command: MemGuardWalletSignWireConfirmation,
    session: WalletSignSession,
): WalletSignStep {
    if (command.intent.actorUserId != session.actorUserId) return WalletSignStep.Superseded
    val previous = attempt { readPending(session.actorUserId) }.getOrElse {
        return WalletSignStep.StorageUnavailable
    }
    if (!isCurrent(session)) return WalletSignStep.Superseded
    // A missing record, or one unequal to what prepareRecord rebuilds from this intent, returns
    // CheckOriginal.
    if (previous == null || previous != prepareRecord(command.intent, previous.startedUnbound)) {
        return WalletSignStep.CheckOriginal
    }
    val integrity = integrityToken() ?: return WalletSignStep.DeviceCheckUnavailable
    val pending = previous.copy(
        challengeId = command.challengeId,
        bodyFingerprint = command.bodyFingerprint,
    )
    reserve(session, previous, pending)?.let { return it }
    // A failed confirm call becomes a null response, which applyReply receives instead of an
    // exception.
    val response = attempt { transport.confirm(command, integrity) }.getOrNull()
    return applyReply(session, pending, response, MemGuardWalletSignWrite.Confirm, previous)
}
