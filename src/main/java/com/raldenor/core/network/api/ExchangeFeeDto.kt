/*
 * Keeps fee amounts as strings; every field is nullable and defaults to null.
 */
package com.raldenor.core.network.api

data class ExchangeFeeDto(
    val asset_id: String? = null,
    val estimated: String? = null,
    val total_cap: String? = null
)
