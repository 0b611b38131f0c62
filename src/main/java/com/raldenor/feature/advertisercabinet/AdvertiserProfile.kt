/*
 * Groups an advertiser's identity, active flag and USD amounts held as exact BigDecimal values.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class AdvertiserProfile(
    val name: String,
    val accountId: String,
    val balanceUsd: BigDecimal,
    val totalSpentUsd: BigDecimal,
    val isActive: Boolean,
)
