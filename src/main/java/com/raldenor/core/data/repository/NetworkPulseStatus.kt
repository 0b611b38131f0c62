/*
 * String status values shared by the snapshot, the poller and the response mapper.
 */
package com.raldenor.core.data.repository

object NetworkPulseStatus {
    const val FRESH = "fresh"
    const val LOADING = "loading"
    const val STALE = "stale"
    const val PARTIAL = "partial"
    const val UNAVAILABLE = "unavailable"
}
