/*
 * Carries one pair's base and quote reserves as strings, plus status, reserveVersion and update
 * time.
 */
package com.raldenor.core.data.repository

data class ArbitragePairRate(
    val pairId: String,
    val baseAssetCode: String,
    val quoteAssetCode: String,
    val baseReserve: String,
    val quoteReserve: String,
    val status: String,
    val reserveVersion: Long,
    val updatedAt: String
)
