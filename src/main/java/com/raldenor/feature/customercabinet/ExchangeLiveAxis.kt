package com.raldenor.feature.customercabinet

import java.math.BigDecimal

/**
 * Chart-axis ranges for the exchange charts: quantity, price and an optional
 * reference band.
 */
data class ExchangeLiveAxis(
    /** Quantity axis range. */
    val quantityMin: BigDecimal,
    val quantityMax: BigDecimal,
    /** Step of the quantity axis, or `null` when none was resolved. */
    val quantityStep: BigDecimal? = null,
    /** Price axis range, or `null` when there is no price data. */
    val priceLow: BigDecimal? = null,
    val priceHigh: BigDecimal? = null,
    /** Step of the price axis, or `null` when none was resolved. */
    val priceStep: BigDecimal? = null,
    /** Narrow price tick ladder; empty when there is none. */
    val priceTicksNarrow: List<BigDecimal> = emptyList(),
    /** Wide price tick ladder; empty when there is none. */
    val priceTicksWide: List<BigDecimal> = emptyList(),
    /** Reference band, or `null` when there is none. */
    val referenceLow: BigDecimal? = null,
    val referenceHigh: BigDecimal? = null,
) {
    /** True when the price range is present, positive and non-inverted. */
    val hasPrice: Boolean
        get() = priceLow != null && priceHigh != null &&
            priceLow.signum() > 0 && priceHigh > priceLow

    /** True when the quantity range is positive and non-inverted. */
    val valid: Boolean get() = quantityMin.signum() > 0 && quantityMax > quantityMin
}
