package com.raldenor.domain.server.model

/**
 * Plan details kept as an untyped map.
 */
data class VMGuestPlanSpec(
    val raw: Map<String, Any?> = emptyMap(),
)
