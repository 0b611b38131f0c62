/*
 * Pairs an emoji with its reaction count and a reacted flag.
 */
package com.raldenor.core.network.model.admin

data class AdminDMReactionSummaryDto(
    val emoji: String,
    val count: Int,
    val reacted: Boolean
)
