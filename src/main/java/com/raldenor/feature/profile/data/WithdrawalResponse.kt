/*
 * Withdrawal result whose status and message are non-null, while the hash, completion estimate,
 * error and USD threshold may be null.
 */
package com.raldenor.feature.profile.data

data class WithdrawalResponse(
    val tx_hash: String?,
    val status: String,
    val message: String,
    val estimated_completion: String?,
    val error: String? = null,
    val threshold_usd: Double? = null
)
