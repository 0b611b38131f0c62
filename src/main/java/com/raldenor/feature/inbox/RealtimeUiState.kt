/*
 * Wraps the connection phase, which stays DISCONNECTED unless a value is passed.
 */
package com.raldenor.feature.inbox

data class RealtimeUiState(
    val connection: RealtimeState = RealtimeState.DISCONNECTED
)
