/*
 * Holds one network journal entry as plain display values: label, status strings, optional
 * timestamps, a digest prefix, finance gate fields and required proof layers.
 */
package com.raldenor.core.designsystem.component

/**
 * Every field is required with no defaults, and nothing here checks the status strings.
 */
data class PNNetworkJournalEvent(
    val eventFamily: String,
    val safeLabel: String,
    val status: String,
    val operationStatus: String,
    val reconciliationStatus: String,
    val coarseTimestamp: String?,
    val freshnessStatus: String,
    val freshnessAsOf: String?,
    val digestPrefix: String,
    val financeVisibilityState: String,
    val financeGateState: String,
    val financeGateReason: String,
    val requiredProofLayers: List<String>,
)
