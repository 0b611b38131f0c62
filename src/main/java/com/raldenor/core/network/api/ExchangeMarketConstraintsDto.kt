package com.raldenor.core.network.api

/**
 * Order input constraints of a market; property names match the JSON keys, and amounts are
 * integer strings in base units.
 */
data class ExchangeMarketConstraintsDto(
    val schema: String? = null,
    val price_tick_mantissa: String? = null,
    val price_tick_scale: Int? = null,
    val quantity_lot_base: String? = null,
    val min_quantity_base: String? = null,
    val max_quantity_base: String? = null,
)
