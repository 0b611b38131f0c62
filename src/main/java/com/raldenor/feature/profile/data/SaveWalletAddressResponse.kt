/*
 * Holds the returned address, verification flag, bound_at string and chain.
 */
package com.raldenor.feature.profile.data

data class SaveWalletAddressResponse(
    val address: String,
    val is_verified: Boolean,
    val bound_at: String,
    val chain: String,
)
