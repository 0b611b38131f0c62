/*
 * One account asset row with its identifiers, roles and balance amounts as strings, where every
 * field may be null.
 */
package com.raldenor.core.network.api

data class ExchangeAccountAssetDto(
    val asset_id: String? = null,
    val asset_code: String? = null,
    val chain: String? = null,
    val roles: List<String>? = null,
    val available: String? = null,
    val held: String? = null,
    val total: String? = null
)
