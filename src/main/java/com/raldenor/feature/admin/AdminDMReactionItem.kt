/*
 * Immutable record of one emoji reaction with its count and a reacted flag.
 */
package com.raldenor.feature.admin

data class AdminDMReactionItem(
    val emoji: String,
    val count: Int,
    val reacted: Boolean,
)
