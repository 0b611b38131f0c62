/*
 * Carries one withdrawal as plain values; txHash and errorMessage may be null, and createdAt stays
 * text.
 */
package com.raldenor.feature.networkprovider

data class ProviderWithdrawalItem(
    val id: String,
    val amount: Double,
    val feeAmount: Double,
    val netAmount: Double,
    val walletAddress: String,
    val network: String,
    val status: String,
    val txHash: String?,
    val errorMessage: String?,
    val createdAt: String
)
