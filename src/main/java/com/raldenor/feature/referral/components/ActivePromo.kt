/*
 * Holds one promotion's text, reward multiplier and its end instant.
 */
package com.raldenor.feature.referral.components

import java.time.Instant

data class ActivePromo(
    val id: String,
    val title: String,
    val description: String,
    val multiplier: Float,
    val endsAt: Instant,
)
