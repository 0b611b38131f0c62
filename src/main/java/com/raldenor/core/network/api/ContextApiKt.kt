/*
 * Extension helpers that find a context section by its id and turn the untyped decision_summary
 * payload into a DecisionSummaryDto. decisionSummaryOrNull looks up the section and passes its map
 * payload to the private converter, which casts each field and falls back to defaults.
 */
@file:JvmName("ContextApiKt")

package com.raldenor.core.network.api

fun ContextResponseDto.findSection(sectionId: String): ContextSectionDto? =
    sections.find { it.section_id == sectionId }

/**
 * Returns null only when the section or its payload is missing; a present but malformed payload
 * still yields a DTO of defaults.
 */
fun ContextResponseDto.decisionSummaryOrNull(): DecisionSummaryDto? {
    val section = findSection("decision_summary") ?: return null
    val payload = section.payload ?: return null
    return payload.toDecisionSummaryDto()
}

private fun Map<String, Any?>.toDecisionSummaryDto(): DecisionSummaryDto {
    val rawItems = (this["items"] as? List<*>) ?: emptyList<Any?>()
    val surface = this["surface"] as? String ?: ""
    // Reading through Number accepts any numeric type, so 3.0 becomes 3.
    val itemCount = (this["item_count"] as? Number)?.toInt() ?: 0
    val hasItems = this["has_items"] as? Boolean ?: false
    // Entries that are not maps are skipped; non-string source refs are dropped.
    val items = rawItems.mapNotNull { raw ->
        val item = raw as? Map<*, *> ?: return@mapNotNull null
        DecisionSummaryItemDto(
            id = (item["id"] as? String) ?: "",
            appliesTo = (item["applies_to"] as? String) ?: "",
            kind = (item["kind"] as? String) ?: "",
            message = (item["message"] as? String) ?: "",
            sourceRefs = (item["source_refs"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
        )
    }
    return DecisionSummaryDto(
        surface = surface,
        itemCount = itemCount,
        hasItems = hasItems,
        items = items
    )
}
