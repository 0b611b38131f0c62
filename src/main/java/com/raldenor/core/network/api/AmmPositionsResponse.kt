/*
 * Wraps positions as AMM operation responses, and the list defaults to empty.
 */
package com.raldenor.core.network.api

data class AmmPositionsResponse(
    val items: List<AmmOperationResponse> = emptyList(),
)
