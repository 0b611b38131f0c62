/*
 * Maps a context response into an InboxContextState by pulling three text sections by id, the
 * first warning code, the non-blank action labels, and a staleness flag and expiry time from the
 * freshness data.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.network.api.ContextResponseDto

internal fun ContextResponseDto.toInboxContextState(): InboxContextState {
    val isStale = !freshness.is_fully_fresh

    // Only the first warning's code is kept; an empty warning list gives null.
    val warningCode = warnings.firstOrNull()?.code

    // Take the first section with each id
    val digestSection = sections.firstOrNull { it.section_id == "conversation_digest" }
    val summarySection = sections.firstOrNull { it.section_id == "inbox_summary" }
    val decisionSection = sections.firstOrNull { it.section_id == "decision_summary" }

    // The result is null when the section or payload is absent or "content" is not a String.
    val digest = digestSection?.payload?.get("content") as? String
    val summary = summarySection?.payload?.get("content") as? String
    val decision = decisionSection?.payload?.get("content") as? String

    // Keep only non-blank action labels
    val rawActions = actions.map { it.label }.filter { !it.isBlank() }

    return InboxContextState(
        false,
        isStale,
        false,
        System.currentTimeMillis() + freshness.max_age_seconds * 1000L,
        digest,
        summary,
        rawActions,
        decision,
        warningCode
    )
}
