/*
 * One billing entry with a BigDecimal USD amount; txHashFull defaults to txHash.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class BillingRecord(
    val dateLabel: String,
    val type: String,
    val amountUsd: BigDecimal,
    val method: String,
    val txHash: String,
    val txHashFull: String = txHash,
    val status: String
)
