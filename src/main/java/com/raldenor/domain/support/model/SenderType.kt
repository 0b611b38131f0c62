/*
 * Maps each message sender kind to its string value, and resolves strings back to a kind.
 */
package com.raldenor.domain.support.model

/**
 * Sender type for messages
 */
enum class SenderType(val value: String) {
    USER("user"),
    AGENT("agent"),
    BOT("bot"),
    SYSTEM("system");

    companion object {
        fun fromValue(value: String): SenderType {
            // Matching is exact and case-sensitive, so any unrecognised value, such as "Agent",
            // falls back to USER.
            return entries.find { it.value == value } ?: USER
        }
    }
}
