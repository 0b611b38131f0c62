package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

/**
 * Represents a referral earnings withdrawal transaction
 */
data class ReferralWithdrawal(
    val id: String,
    val userId: String,
    val amount: BigDecimal,
    val walletAddress: String,
    val network: String,
    val txHash: String?,
    val status: WithdrawalStatus,
    val errorMessage: String?,
    val createdAt: Instant,
    val processedAt: Instant?,
    /** Raw status string; defaults to the value of [status] */
    val rawStatus: String = status.value
)
