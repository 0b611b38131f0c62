/*
 * Carries a withdrawal's amount and destination; the verification code and idempotency key default
 * to null.
 */
package com.raldenor.feature.profile.data

data class WithdrawalRequest(
    val amount: String,
    val to_address: String,
    val verification_code: String? = null,
    val idempotency_key: String? = null
)
