package com.raldenor.core.network.api

/** Freshness state. */
data class ContextFreshnessDto(
    val is_fully_fresh: Boolean = true,
    val stale_sections: List<String> = emptyList(),
    val max_age_seconds: Long = 0L
)
