/*
 * Holds a wallet address with its binding id; as a data class it compares by value.
 */
package com.raldenor.domain.referral.model

data class MemGuardVerifiedWallet(
    val address: String,
    val bindingId: String,
)
