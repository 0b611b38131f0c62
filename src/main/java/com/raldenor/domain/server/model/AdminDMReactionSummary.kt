/*
 * Pairs an emoji with its reaction count and a reacted flag.
 */
package com.raldenor.domain.server.model

data class AdminDMReactionSummary(
    val emoji: String,
    val count: Int,
    val reacted: Boolean,
)
