/*
 * Maps a journal event's finance_gate object: state, reason and public treatment as nullable
 * strings, plus two string lists.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty rather than null when their keys are absent.
 */
data class NetworkJournalFinanceGateResponse(
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("reason")
    val reason: String? = null,
    @SerializedName("public_treatment")
    val publicTreatment: String? = null,
    @SerializedName("required_proof_layers")
    val requiredProofLayers: List<String> = emptyList(),
    @SerializedName("full_blocked_until")
    val fullBlockedUntil: List<String> = emptyList(),
)
