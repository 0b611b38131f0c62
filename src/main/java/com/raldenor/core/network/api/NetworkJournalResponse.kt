/*
 * Gson-mapped body of one page of network journal events, carrying freshness fields (generated_at,
 * as_of, ttl_seconds, status, degraded_reasons), total/limit/offset paging values and gate
 * counters.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys absent from
 * the JSON keep these values.
 */
data class NetworkJournalResponse(
    @SerializedName("generated_at")
    val generatedAt: String? = null,
    @SerializedName("as_of")
    val asOf: String? = null,
    @SerializedName("ttl_seconds")
    val ttlSeconds: Int? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("degraded_reasons")
    val degradedReasons: List<String> = emptyList(),
    @SerializedName("items")
    val items: List<NetworkJournalEventResponse> = emptyList(),
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("limit")
    val limit: Int = 0,
    @SerializedName("offset")
    val offset: Int = 0,
    @SerializedName("proof_boundary")
    val proofBoundary: String? = null,
    @SerializedName("suppressed_by_gate")
    val suppressedByGate: Int = 0,
    @SerializedName("canonical_rows_seen")
    val canonicalRowsSeen: Int = 0,
)
