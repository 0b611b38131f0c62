/*
 * Pending push list; count is read on its own, not derived from items, and both default to empty.
 */
package com.raldenor.core.network.api

data class PendingPushListResponse(
    val items: List<PendingPushItemDto> = emptyList(),
    val count: Int = 0
)
