/*
 * Wallet state with balances kept as BigDecimal, plus helpers that turn it into display strings
 * and an optional USD value.
 */
package com.raldenor.feature.profile

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.util.Locale

data class WalletInfo(
    val address: String,
    val balance: BigDecimal,
    val pendingRewards: BigDecimal,
    val isConnected: Boolean,
    val lastSyncedAt: Instant?
) {
    fun getFormattedBalance(): String {
        // Rounds half up to two decimals before formatting, so 1234.565 becomes 1234.57.
        val scaledBalance = balance.setScale(2, RoundingMode.HALF_UP)
        // US symbols keep the comma grouping and dot decimal whatever the device locale, giving
        // "1,234.57".
        val formatter = DecimalFormat(
            "#,##0.00",
            DecimalFormatSymbols(Locale.US)
        )
        return formatter.format(scaledBalance)
    }
    /**
     * Unlike the balance, this has no grouping, so 1234.5 shows as "1234.50".
     */
    fun getFormattedPending(): String = pendingRewards.setScale(
        2,
        RoundingMode.HALF_UP
    ).toPlainString()

    fun getShortAddress(): String {
        return if (address.length > 10) {
            // A 42-character address becomes 13 characters: the first 6, "...", then the last 4.
            address.take(6) + "..." + address.takeLast(4)
        } else {
            address
        }
    }

    fun balanceInUsd(price: TokenPrice?): BigDecimal? {
        if (price == null) return null
        val priceValue = price.priceUsd
        // A missing, zero or negative price yields null instead of a value. The product keeps
        // BigDecimal's combined scale and is not rounded.
        if (priceValue.signum() <= 0) return null
        return balance.multiply(priceValue)
    }
}
