/*
 * Carries a challenge id and its signature for disconnecting a wallet; signature_type defaults to
 * personal_sign.
 */
package com.raldenor.feature.profile.data

data class DisconnectWalletRequest(
    val challenge_id: String,
    val signature: String,
    val signature_type: String = "personal_sign",
)
