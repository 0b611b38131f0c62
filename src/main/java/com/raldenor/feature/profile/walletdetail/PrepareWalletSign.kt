/*
 * Starts a wallet sign flow: after checking the actor, it builds the desired record, reserves it,
 * sends the prepare request and passes the reply to applyReply.
 */
package com.raldenor.feature.profile.walletdetail

import com.raldenor.feature.profile.data.MemGuardWalletSignWireIntent
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite

internal suspend fun MemGuardWalletSignCoordinator.prepareWalletSign(
    intent: MemGuardWalletSignWireIntent,
    session: WalletSignSession,
    startedUnbound: Boolean,
): WalletSignStep {
    if (intent.actorUserId != session.actorUserId) return WalletSignStep.Superseded
    val desired = prepareRecord(intent, startedUnbound)
    // Both checkStored and reserve get null as the previous record, where confirm passes the
    // stored one.
    checkStored(session, null)?.let { return it }
    val integrity = integrityToken() ?: return WalletSignStep.DeviceCheckUnavailable
    reserve(session, null, desired)?.let { return it }
    val response = attempt { transport.prepare(intent, integrity) }.getOrNull()
    return applyReply(session, desired, response, MemGuardWalletSignWrite.Prepare, null)
}
