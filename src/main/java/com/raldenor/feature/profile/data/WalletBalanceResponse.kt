/*
 * Reports a wallet's balance and pending rewards as strings, with an optional last sync time.
 */
package com.raldenor.feature.profile.data

data class WalletBalanceResponse(
    val address: String,
    val balance: String,
    val pending_rewards: String,
    val is_connected: Boolean,
    val last_synced_at: String?,
)
