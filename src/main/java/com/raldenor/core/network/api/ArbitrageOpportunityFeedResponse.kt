/*
 * Carries one feed event, with the epoch held as a nested response object.
 */
package com.raldenor.core.network.api

/**
 * Every field defaults to null, so any of them may be omitted.
 */
data class ArbitrageOpportunityFeedResponse(
    val schema_version: Int? = null,
    val event_sequence: Long? = null,
    val event_type: String? = null,
    val state: String? = null,
    val epoch: ArbitrageOpportunityEpochResponse? = null,
    val graph_root: String? = null,
    val reserve_root: String? = null,
    val occurred_at: String? = null,
    val proof_digest: String? = null
)
