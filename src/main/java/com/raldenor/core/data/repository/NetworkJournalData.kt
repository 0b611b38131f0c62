/*
 * Snapshot of a network journal: overall status, its events, freshness metadata, and counts of
 * rows seen and gate-suppressed.
 */
package com.raldenor.core.data.repository

data class NetworkJournalData(
    val status: String = "LOADING",
    val events: List<NetworkJournalEventData> = emptyList(),
    val degradedReasons: List<String> = emptyList(),
    val asOf: String? = null,
    val generatedAt: String? = null,
    val ttlSeconds: Int? = null,
    val proofBoundary: String? = null,
    val suppressedByGate: Int = 0,
    val canonicalRowsSeen: Int = 0,
)
