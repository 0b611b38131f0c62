/*
 * Payment fields kept as nullable strings; decimals is text, not a number.
 */
package com.raldenor.feature.referral.memguard

data class MemGuardPaymentDetails(
    val verifiedWallet: String?,
    val receiver: String?,
    val token: String?,
    val chainId: String?,
    val decimals: String?,
)
