/*
 * Immutable mute flag and report reason; changes are made by copying.
 */
package com.raldenor.feature.inbox

data class ModerationState(
    val isMuted: Boolean = false,
    val reportReason: String = "",
)
