package com.raldenor.feature.inbox

/**
 * Kind of command held in the outbox.
 */
enum class OutboxCommandType {
    /**
     * Each value names one kind of queued message operation.
     */
    SEND_MESSAGE,
    ADD_REACTION,
    REMOVE_REACTION,
    EDIT_MESSAGE,
    DELETE_MESSAGE,
}
