/*
 * Describes a wallet address on a chain; bound_at may be null.
 */
package com.raldenor.feature.profile.data

data class WalletAddressResponse(
    val address: String,
    val is_verified: Boolean,
    val bound_at: String?,
    val chain: String,
)
