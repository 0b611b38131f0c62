package com.raldenor.feature.profile

import java.math.BigDecimal
import java.time.Instant

/**
 * Single timestamped price point.
 */
data class PricePoint(
    val timestamp: Instant,
    val price: BigDecimal
)
