/*
 * Carries the amount available after a placement, as a nullable string.
 */
package com.raldenor.core.network.api

data class ExchangeAfterPlacementDto(
    val available_after: String? = null
)
