/*
 * Holds one country's user count and its percent as BigDecimal.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class GeoStat(
    val country: String,
    val users: Int,
    val percent: BigDecimal,
)
