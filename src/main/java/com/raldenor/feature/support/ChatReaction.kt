/*
 * Immutable tally of one emoji reaction on a message.
 */
package com.raldenor.feature.support

data class ChatReaction(
    val emoji: String,
    val count: Int,
    val reacted: Boolean
)
