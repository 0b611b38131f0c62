/*
 * Holds an issued challenge: its id, message, nonce, and issue and expiry times, all kept as
 * strings.
 */
package com.raldenor.feature.profile.data

data class WalletChallengeResponse(
    val challenge_id: String,
    val message: String,
    val nonce: String,
    val expires_at: String,
    val issued_at: String,
)
