/*
 * Wraps the outbox item list, empty by default, as one immutable state value.
 */
package com.raldenor.feature.inbox

data class OutboxQueueState(
    val items: List<OutboxItemUi> = emptyList(),
)
