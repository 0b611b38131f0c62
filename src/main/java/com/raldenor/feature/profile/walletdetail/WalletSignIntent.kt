/*
 * Immutable value holding the actor, client intent, challenge and address strings.
 */
package com.raldenor.feature.profile.walletdetail

data class WalletSignIntent(
    val actorUserId: String,
    val clientIntentId: String,
    val challengeId: String,
    val address: String,
)
