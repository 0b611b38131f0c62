/*
 * Holds a purchase result: positionId with payment currency, payment amount and gas amount as
 * strings.
 */
package com.raldenor.core.data.repository

data class BuyPositionReceipt(
    val positionId: String,
    val paymentCurrency: String,
    val paymentAmount: String,
    val gasAmount: String
)
