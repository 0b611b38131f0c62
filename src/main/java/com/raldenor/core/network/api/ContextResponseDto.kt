/*
 * Carries a context reply for one surface and subject, with its sections, actions and warnings.
 */
package com.raldenor.core.network.api

/**
 * All parameters have defaults, so the class can be built with no arguments.
 */
data class ContextResponseDto(
    val context_version: String = "",
    val surface: String = "",
    val subject: ContextSubjectDto = ContextSubjectDto(),
    val generated_at: String? = null,
    val freshness: ContextFreshnessDto = ContextFreshnessDto(),
    val sections: List<ContextSectionDto> = emptyList(),
    val actions: List<ContextActionDto> = emptyList(),
    val explanations: List<ContextExplanationDto> = emptyList(),
    val warnings: List<ContextWarningDto> = emptyList()
)
