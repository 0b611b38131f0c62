/*
 * Available and held amounts of a balance, as nullable strings.
 */
package com.raldenor.core.network.api

data class ExchangeBalanceDto(
    val available: String? = null,
    val held: String? = null
)
