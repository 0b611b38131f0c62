/*
 * Immutable record of one created top-up intent. Every field is a String or a primitive except
 * amountToken, a BigDecimal that toInvoice scales from atomic units.
 */
package com.raldenor.feature.topup

import java.math.BigDecimal

data class TopupInvoice(
    val intentId: String,
    val method: String,
    val chainId: Int,
    val tokenContract: String,
    val receiverWallet: String,
    val fromWallet: String,
    val amountUsd: String,
    val amountToken: BigDecimal,
    val paymentUri: String,
    val expiresAt: String,
    val status: String,
    val replayed: Boolean,
)
