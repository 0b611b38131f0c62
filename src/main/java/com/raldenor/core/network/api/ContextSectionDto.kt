/*
 * Describes one context section: its source, confidence, staleness and a free-form payload map.
 */
package com.raldenor.core.network.api

data class ContextSectionDto(
    val section_id: String = "",
    val source_type: String = "",
    val confidence: String = "",
    val is_stale: Boolean = false,
    val updated_at: String? = null,
    val payload: Map<String, Any?> = emptyMap()
)
