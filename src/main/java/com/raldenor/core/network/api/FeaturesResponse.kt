package com.raldenor.core.network.api

/**
 * Server-driven feature flags.
 */
data class FeaturesResponse(
    val relay_enabled: Boolean   = false,
    val relay_min_version: Int   = 0,
)
