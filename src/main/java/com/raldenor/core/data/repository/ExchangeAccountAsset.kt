/*
 * One asset's available, held and total balances on an exchange account, kept as strings.
 */
package com.raldenor.core.data.repository

data class ExchangeAccountAsset(
    val assetId: String,
    val code: String,
    val available: String,
    val held: String,
    val total: String
)
