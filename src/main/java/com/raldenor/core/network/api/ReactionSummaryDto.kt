/*
 * Holds one emoji's reaction count and a reacted flag.
 */
package com.raldenor.core.network.api

data class ReactionSummaryDto(val emoji: String, val count: Int, val reacted: Boolean)
