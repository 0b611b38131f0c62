/*
 * Holds a comparison between two price sources; every value, including the USD amounts and both
 * spread forms, is already a String.
 */
package com.raldenor.core.data.repository

data class ExternalMarketComparison(
    val status: String,
    val reference: String,
    val fromPriceSource: String,
    val toPriceSource: String,
    val inputValueUsd: String,
    val outputValueUsd: String,
    val spreadBps: String,
    val spreadPct: String,
    val direction: String,
    val hint: String,
    val costDisclaimer: String,
    val executionDisclaimer: String
)
