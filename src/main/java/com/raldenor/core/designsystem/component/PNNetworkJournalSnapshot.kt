/*
 * Bundles journal events with an overall status, degraded reasons, optional as-of and proof
 * boundary values, and a gate-suppressed count.
 */
package com.raldenor.core.designsystem.component

/**
 * Only status is required; the other fields default to empty, null or zero.
 */
data class PNNetworkJournalSnapshot(
    val status: String,
    val events: List<PNNetworkJournalEvent> = emptyList(),
    val degradedReasons: List<String> = emptyList(),
    val asOf: String? = null,
    val proofBoundary: String? = null,
    val suppressedByGate: Int = 0,
)
