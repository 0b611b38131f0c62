/*
 * Holds a wallet address with its challenge id and signature; signature_type defaults to
 * personal_sign.
 */
package com.raldenor.feature.profile.data

data class SaveWalletAddressRequest(
    val address: String,
    val challenge_id: String,
    val signature: String,
    val signature_type: String = "personal_sign",
)
