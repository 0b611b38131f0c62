/*
 * Token identity fields; supply is a string, decimals an Int.
 */
package com.raldenor.feature.profile.data

data class TokenOverviewTokenDto(
    val name: String,
    val symbol: String,
    val network: String,
    val contract: String,
    val decimals: Int,
    val total_supply: String,
)
