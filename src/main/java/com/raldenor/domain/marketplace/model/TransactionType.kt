/*
 * Lists the kinds of balance change a Transaction can carry; Transaction.isPositive decides which
 * of them display with a plus sign.
 */
package com.raldenor.domain.marketplace.model

enum class TransactionType(val value: String) {
    DEPOSIT("deposit"),
    PURCHASE("purchase"),
    REFUND("refund"),
    EARNING("earning"),
    WITHDRAWAL("withdrawal"),
    FEE("fee"),
    BONUS("bonus"),
    TRANSFER("transfer"),
    AUCTION_HOLD("auction_hold"),
    AUCTION_REFUND("auction_refund");

    companion object {
        fun fromValue(value: String): TransactionType {
            // Unrecognized strings become PURCHASE rather than failing.
            return entries.find { it.value == value } ?: PURCHASE
        }
    }
}
