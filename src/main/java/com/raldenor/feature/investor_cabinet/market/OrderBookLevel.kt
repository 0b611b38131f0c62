package com.raldenor.feature.investor_cabinet.market

/** One aggregated price level of an order book. */
data class OrderBookLevel(val priceUsd: Double, val totalSharePct: Double, val count: Int)
