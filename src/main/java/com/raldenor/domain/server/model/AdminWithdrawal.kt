/*
 * Immutable record of one withdrawal request for admin views; transaction hash and processing time
 * may be null.
 */
package com.raldenor.domain.server.model

data class AdminWithdrawal(
    val id: String,
    val userId: String,
    val userEmail: String,
    val amount: Double,
    val currency: String,
    val walletAddress: String,
    val status: String,
    val txHash: String?,
    val requestedAt: String,
    val processedAt: String?
)
