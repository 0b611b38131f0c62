/*
 * Holds impression, click and spend lists; nothing here enforces matching lengths.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class TrendSeries(
    val impressions: List<Int>,
    val clicks: List<Int>,
    val spent: List<BigDecimal>,
)
