/*
 * Holds one journal event as Gson reads it from JSON, with each property bound to its snake_case
 * key by @SerializedName. The freshness, source, proof and finance gate values are nested objects,
 * each parsed into its own response class. Every property is nullable, so callers must handle any
 * key being absent.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON stay null.
 */
data class NetworkJournalEventResponse(
    @SerializedName("journal_id")
    val journalId: String? = null,
    @SerializedName("event_family")
    val eventFamily: String? = null,
    @SerializedName("event_type")
    val eventType: String? = null,
    @SerializedName("safe_label")
    val safeLabel: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("operation_status")
    val operationStatus: String? = null,
    @SerializedName("reconciliation_status")
    val reconciliationStatus: String? = null,
    @SerializedName("coarse_timestamp")
    val coarseTimestamp: String? = null,
    @SerializedName("freshness")
    val freshness: NetworkJournalFreshnessResponse? = null,
    @SerializedName("source")
    val source: NetworkJournalEventSourceResponse? = null,
    @SerializedName("proof")
    val proof: NetworkJournalProofResponse? = null,
    @SerializedName("redaction_class")
    val redactionClass: String? = null,
    @SerializedName("finance_visibility_state")
    val financeVisibilityState: String? = null,
    @SerializedName("finance_gate")
    val financeGate: NetworkJournalFinanceGateResponse? = null,
)
