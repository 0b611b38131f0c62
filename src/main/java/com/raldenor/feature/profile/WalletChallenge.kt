/*
 * Holds a challenge message with its id, nonce, and the instants it was issued and expires.
 */
package com.raldenor.feature.profile

import java.time.Instant

data class WalletChallenge(
    val challengeId: String,
    val message: String,
    val nonce: String,
    val expiresAt: Instant,
    val issuedAt: Instant
)
