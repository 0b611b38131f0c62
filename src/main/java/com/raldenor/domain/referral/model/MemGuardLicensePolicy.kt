/*
 * Holds license pricing settings: amounts kept as strings, bonus tiers, and the token's chain,
 * contract, decimals and receiver.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicensePolicy(
    val priceRaw: String,
    val minimumRaw: String,
    val tiers: List<MemGuardBonusTier>,
    val chainId: Int,
    val tokenContract: String,
    val decimals: Int,
    val receiver: String,
)
