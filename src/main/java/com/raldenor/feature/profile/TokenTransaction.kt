/*
 * Describes one token transaction and builds display text from it: a signed amount with two
 * decimals and a shortened hash. The sign comes only from the type, and the status plays no part
 * in either string.
 */
package com.raldenor.feature.profile

import java.math.BigDecimal
import java.time.Instant

/**
 * 代幣交易Model
 */
data class TokenTransaction(
    val txHash: String,                 // 交易哈希
    val type: TransactionType,          // 交易類型
    val amount: BigDecimal,             // 交易數量 (代幣數量)
    val timestamp: Instant,             // 交易時間
    val status: TransactionStatus,      // 交易狀態
    val description: String?            // 交易描述
) {
    /**
     * 是否為收入交易
     */
    val isIncoming: Boolean
        get() = type in listOf(
            TransactionType.MINING_REWARD,
            TransactionType.REFERRAL_BONUS,
            TransactionType.STAKING_REWARD,
            TransactionType.DAILY_BONUS
        )
    
    /**
     * 格式化交易數量（帶+/-符號）
     */
    fun getFormattedAmount(): String {
        // Only the four reward and bonus types count as incoming, so every other type, including
        // DEPOSIT and TRANSFER_IN, gets a minus sign.
        val sign = if (isIncoming) "+" else "-"
        // Rounds half-up to two places, so a reward of 12.345 prints as +12.35.
        return "$sign${amount.setScale(2, java.math.RoundingMode.HALF_UP)}"
    }
    
    /**
     * 取得短格式的交易哈希 (前6後4)
     */
    fun getShortTxHash(): String {
        // A hash of 12 or fewer characters is returned whole; a 66-character hash becomes its
        // first six characters, three dots and its last four.
        return if (txHash.length > 12) {
            "${txHash.take(6)}...${txHash.takeLast(4)}"
        } else {
            txHash
        }
    }
}
