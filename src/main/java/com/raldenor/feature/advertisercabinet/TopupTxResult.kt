/*
 * Top-up transaction result; creditedUsd uses BigDecimal, which keeps decimal amounts exact.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class TopupTxResult(
    val intentId: String,
    val txHash: String,
    val txExplorerUrl: String,
    val creditedUsd: BigDecimal,
    val paymentUri: String,
)
