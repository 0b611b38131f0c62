package com.raldenor.core.network.api

/**
 * One market of the exchange catalog. Property names match the JSON keys; every field defaults to
 * null, so an absent key reads as null.
 */
data class ExchangeMarketDto(
    val market_id: String? = null,
    val symbol: String? = null,
    val base_asset: ExchangeMarketAssetDto? = null,
    val quote_asset: ExchangeMarketAssetDto? = null,
    val availability: String? = null,
    val admission_enabled: Boolean? = null,
    val admission_reason: String? = null,
    val limit_enabled: Boolean? = null,
    val market_enabled: Boolean? = null,
    val stop_market_enabled: Boolean? = null,
    val stop_limit_enabled: Boolean? = null,
    val limit_time_in_force: List<String>? = null,
    val market_time_in_force: List<String>? = null,
    val policy_version: Long? = null,
    val input_constraints: ExchangeMarketConstraintsDto? = null,
)
