/*
 * Holds one journal event as string fields for status, freshness, source, proof and redaction,
 * plus a nested finance gate record.
 */
package com.raldenor.core.data.repository

/**
 * Every parameter has a default, so an event can be built with no arguments; status,
 * freshnessStatus and sourceAvailability then read "LIMITED".
 */
data class NetworkJournalEventData(
    val journalId: String = "",
    val eventFamily: String = "unknown",
    val eventType: String = "",
    val safeLabel: String = "Network activity",
    val status: String = "LIMITED",
    val operationStatus: String = "",
    val reconciliationStatus: String = "",
    val coarseTimestamp: String? = null,
    val freshnessStatus: String = "LIMITED",
    val freshnessAsOf: String? = null,
    val sourceLayer: String = "",
    val sourceAvailability: String = "LIMITED",
    val sourceReference: String = "",
    val proofKind: String = "",
    val digestPrefix: String = "",
    val redactionClass: String = "",
    val financeVisibilityState: String = "",
    val financeGate: NetworkJournalFinanceGateData = NetworkJournalFinanceGateData(),
)
