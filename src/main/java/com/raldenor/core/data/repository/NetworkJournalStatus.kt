/*
 * Status strings for the journal and its events; mapped statuses are uppercased before they reach
 * repository data, so they can match these.
 */
package com.raldenor.core.data.repository

object NetworkJournalStatus {
    const val FULL = "FULL"
    const val LIMITED = "LIMITED"
    const val DEGRADED = "DEGRADED"
    const val STALE = "STALE"
    const val LOADING = "LOADING"
    const val EMPTY = "EMPTY"
    const val SOURCE_UNAVAILABLE = "SOURCE_UNAVAILABLE"
    const val FINANCE_GATED = "FINANCE_GATED"
    const val ADMIN_ONLY = "ADMIN_ONLY"
}
