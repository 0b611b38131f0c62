/*
 * Groups price points under the period label they were fetched for.
 */
package com.raldenor.feature.profile.data

data class PriceHistoryResponse(
    val period: String,
    val points: List<PricePointDto>,
)
