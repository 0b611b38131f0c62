/*
 * Outcome of a claim: state, optional message key, and whether to retry.
 */
package com.raldenor.feature.customercabinet

data class ArbitrageClaimDisposition(
    val state: String,
    val messageKey: String? = null,
    val retrySameKey: Boolean = false,
)
