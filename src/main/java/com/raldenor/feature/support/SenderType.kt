package com.raldenor.feature.support

/**
 * Sender types in chat
 */
enum class SenderType {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes any comparison or
     * stored value using ordinal.
     */
    USER,
    BOT,
    AGENT
}
