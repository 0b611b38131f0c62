/*
 * Presence reply holding a map from string keys to PresenceDto entries.
 */
package com.raldenor.core.network.api

data class PresenceBatchResponse(
    val presences: Map<String, PresenceDto>
)
