/*
 * Holds gas fields as nullable strings, each defaulting to null when omitted.
 */
package com.raldenor.core.network.api

data class ExchangeGasDto(
    val asset_id: String? = null,
    val total_cap: String? = null,
    val policy_ref: String? = null
)
