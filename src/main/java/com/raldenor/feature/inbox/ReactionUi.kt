/*
 * Describes one emoji reaction by its count and a reacted flag.
 */
package com.raldenor.feature.inbox

data class ReactionUi(
    val emoji: String,
    val count: Int,
    val reacted: Boolean
)
