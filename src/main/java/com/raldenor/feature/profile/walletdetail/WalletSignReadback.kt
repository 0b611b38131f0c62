/*
 * Three read-back results for a sign request: a confirmed receipt, a rejection with its reason, or
 * unresolved.
 */
package com.raldenor.feature.profile.walletdetail

import java.time.Instant

sealed interface WalletSignReadback {
    /**
     * Its intent and challenge must match the intent, its address matches ignoring case, and
     * wallet reads older than acceptedAt are re-read.
     */
    data class Confirmed(
        val intent: WalletSignIntentIdentity,
        val receiptId: String,
        val challengeId: String,
        val bindingId: String,
        val address: String,
        val chain: String,
        val acceptedAt: Instant,
    ) : WalletSignReadback

    data class Rejected(
        val intent: WalletSignIntentIdentity,
        val reason: String,
    ) : WalletSignReadback

    data object Unresolved : WalletSignReadback
}
