/*
 * Single-field request body, which Gson serializes as a JSON object with an amount key.
 */
package com.raldenor.core.network.api

data class ProviderWithdrawPreviewRequest(
    val amount: Double
)
