/*
 * Pairs actor and client intent ids; data-class equality matches receipts to intents.
 */
package com.raldenor.feature.profile.walletdetail

data class WalletSignIntentIdentity(
    val actorUserId: String,
    val clientIntentId: String,
)
