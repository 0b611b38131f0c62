/*
 * Describes one exchange market's identifiers, order-type switches, time-in-force lists and
 * precision, and derives whether placement is open.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.ExchangeMarketConstraintsDto

/**
 * Only the first seven fields are required, so by default every order-type flag is false, every
 * other time-in-force list is empty and the optional fields are null.
 */
data class ExchangeMarket(
    val marketId: String,
    val symbol: String,
    val baseCode: String,
    val quoteCode: String,
    val availability: String,
    val admissionEnabled: Boolean,
    val limitTimeInForce: List<String>,
    val limitEnabled: Boolean = false,
    val marketEnabled: Boolean = false,
    val stopMarketEnabled: Boolean = false,
    val stopLimitEnabled: Boolean = false,
    val marketTimeInForce: List<String> = emptyList(),
    val schemaLimitTimeInForce: List<String> = emptyList(),
    val schemaMarketTimeInForce: List<String> = emptyList(),
    val policyVersion: Long? = null,
    val inputConstraints: ExchangeMarketConstraintsDto? = null,
    val admissionReason: String? = null,
    val baseAssetCode: String? = null,
    val quoteAssetCode: String? = null,
    val quoteDecimals: Int? = null,
    val baseDecimals: Int? = null,
) {
    /**
     * The string match is case-sensitive, so "Available" with admission enabled still gives false.
     */
    val placementOpen: Boolean get() = availability == "available" && admissionEnabled
}
