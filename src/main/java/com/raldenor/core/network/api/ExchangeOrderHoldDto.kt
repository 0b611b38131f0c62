/*
 * Describes one asset hold, used twice in ExchangeOrderDto, with every field nullable and its
 * amounts kept as strings.
 */
package com.raldenor.core.network.api

data class ExchangeOrderHoldDto(
    val asset_code: String? = null,
    val chain: String? = null,
    val initial_base: String? = null,
    val consumed_base: String? = null,
    val released_base: String? = null,
    val remaining_base: String? = null,
    val status: String? = null
)
