/*
 * Plain string constants for pulse status; PNPulseMetrics.status defaults to FRESH but accepts any
 * string.
 */
package com.raldenor.core.designsystem.component

object PNPulseStatus {
    const val FRESH = "fresh"

    const val STALE = "stale"

    const val LOADING = "loading"

    const val PARTIAL = "partial"

    const val UNAVAILABLE = "unavailable"
}
