/*
 * Holds one event's finance gate; when the response has no gate, the defaults apply, with state
 * LIMITED.
 */
package com.raldenor.core.data.repository

data class NetworkJournalFinanceGateData(
    val state: String = NetworkJournalFinanceGateState.LIMITED,
    val reason: String = "",
    val publicTreatment: String = "",
    val requiredProofLayers: List<String> = emptyList(),
    val fullBlockedUntil: List<String> = emptyList()
)
