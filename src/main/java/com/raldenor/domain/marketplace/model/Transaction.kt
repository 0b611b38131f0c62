/*
 * Records one change to a user's balance, keeping the balance before and after, and derives a
 * signed, two-decimal display amount from the transaction type.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant

data class Transaction(
    val id: String,
    val userId: String,
    val type: TransactionType,
    val amount: BigDecimal,
    val balanceBefore: BigDecimal,
    val balanceAfter: BigDecimal,
    val referenceType: String?,
    val referenceId: String?,
    val description: String?,
    val status: TransactionStatus,
    val createdAt: Instant,
) {
    val isPositive: Boolean
        get() = type in listOf(
            TransactionType.DEPOSIT, TransactionType.REFUND,
            TransactionType.EARNING, TransactionType.BONUS,
            TransactionType.AUCTION_REFUND, TransactionType.TRANSFER,
        )

    val formattedAmount: String
        get() {
            val sign = if (isPositive) "+" else "-"
            // The sign comes from the type, not from amount, so abs() avoids a doubled minus; a
            // PURCHASE of 12.345 shows as "-$12.35" with half-up rounding.
            return "$sign$" + amount.abs().setScale(2, RoundingMode.HALF_UP)
        }
}
