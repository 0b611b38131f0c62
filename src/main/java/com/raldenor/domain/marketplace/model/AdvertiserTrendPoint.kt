/*
 * One dated sample of impressions, clicks and USD spend for trends.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal

data class AdvertiserTrendPoint(
    val date: String,
    val impressions: Int,
    val clicks: Int,
    val spentUsd: BigDecimal
)
