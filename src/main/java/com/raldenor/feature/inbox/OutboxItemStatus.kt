package com.raldenor.feature.inbox

/**
 * Status of an outbox item.
 */
enum class OutboxItemStatus {
    /**
     * An item is either still waiting or has failed.
     */
    PENDING,
    FAILED,
}
