/*
 * Asks for a wallet challenge for a given purpose; chain defaults to "bsc" when not set.
 */
package com.raldenor.feature.profile.data

data class WalletChallengeRequest(
    val purpose: String,
    val chain: String = "bsc",
)
