package com.raldenor.core.network.api

/** Market entry returned by the read-only exchange route. */
data class ReadOnlyExchangeMarket(
    val id: String,
    val symbol: String,
    val base: String,
    val quote: String,
    val priceTickMantissa: String? = null,
    val priceTickScale: Int? = null,
)
