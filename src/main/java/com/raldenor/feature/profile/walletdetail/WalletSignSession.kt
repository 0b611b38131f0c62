/*
 * Pairs an actor's user id with a Long epoch value.
 */
package com.raldenor.feature.profile.walletdetail

data class WalletSignSession(
    val actorUserId: String,
    val epoch: Long,
)
