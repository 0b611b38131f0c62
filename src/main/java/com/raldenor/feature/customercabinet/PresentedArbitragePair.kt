/*
 * Display form of one arbitrage pair, with both reserves and status held as strings.
 */
package com.raldenor.feature.customercabinet

internal data class PresentedArbitragePair(
    val base: String,
    val quote: String,
    val baseReserve: String,
    val quoteReserve: String,
    val status: String,
    val reserveVersion: Long,
    val order: Int,
)
