/*
 * Gives each network journal status a shared compile-time string constant.
 */
package com.raldenor.core.designsystem.component

/**
 * These are plain strings rather than an enum, so they fit the String status fields, but the type
 * system cannot reject an unlisted value.
 */
object PNNetworkJournalStatus {
    const val FULL: String = "FULL"
    const val EMPTY: String = "EMPTY"
    const val LIMITED: String = "LIMITED"
    const val STALE: String = "STALE"
    const val LOADING: String = "LOADING"
    const val DEGRADED: String = "DEGRADED"
    const val SOURCE_UNAVAILABLE: String = "SOURCE_UNAVAILABLE"
    const val FINANCE_GATED: String = "FINANCE_GATED"
    const val ADMIN_ONLY: String = "ADMIN_ONLY"
}
