/*
 * Book view whose fields, unlike the DTOs, are non-null: whether levels are visible, their prices
 * as BigDecimal, and a graph reference.
 */
package com.raldenor.core.network.api

import java.math.BigDecimal

data class ExchangeBookSnapshot(
    val levelsVisible: Boolean,
    val prices: List<BigDecimal>,
    val graphReference: ExchangeGraphReference
)
