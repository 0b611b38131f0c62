/*
 * One explanation entry whose string and list fields all default empty.
 */
package com.raldenor.core.network.api

data class ContextExplanationDto(
    val id: String = "",
    val applies_to: String = "",
    val kind: String = "",
    val message: String = "",
    val source_refs: List<String> = emptyList()
)
