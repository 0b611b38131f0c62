/*
 * Holds one labelled time slot and its activity as a whole-number percentage.
 */
package com.raldenor.feature.advertisercabinet

data class PeakHour(
    val label: String,
    val activityPercent: Int
)
