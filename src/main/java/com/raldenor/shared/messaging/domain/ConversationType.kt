/*
 * Enumerates the three values that a Conversation's type field can take.
 */
package com.raldenor.shared.messaging.domain

enum class ConversationType {
    DIRECT,
    SUPPORT,
    SYSTEM,
}
