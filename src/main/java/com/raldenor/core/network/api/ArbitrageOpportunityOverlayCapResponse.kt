/*
 * Describes one named cap, keeping its atomic amounts as strings rather than numbers.
 */
package com.raldenor.core.network.api

data class ArbitrageOpportunityOverlayCapResponse(
    val name: String? = null,
    val limit_atomic: String? = null,
    val remaining_atomic: String? = null,
    val binding: Boolean? = null
)
