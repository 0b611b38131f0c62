/*
 * Describes one context action, with snake_case fields that each default to an empty value.
 */
package com.raldenor.core.network.api

data class ContextActionDto(
    val action_id: String = "",
    val label: String = "",
    val type: String = "",
    val priority: String = "",
    val target: Map<String, Any?> = emptyMap(),
    val reason_codes: List<String> = emptyList()
)
