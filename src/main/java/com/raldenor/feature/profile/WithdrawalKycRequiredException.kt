/*
 * An exception carrying a withdrawal's amount, destination address and idempotency key, with a
 * fixed message.
 */
package com.raldenor.feature.profile

class WithdrawalKycRequiredException(
    val amount: String,
    val toAddress: String,
    val idempotencyKey: String
) : Exception("withdrawal_verification_required")
