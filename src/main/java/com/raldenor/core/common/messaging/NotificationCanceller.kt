/*
 * Cancels the notifications tied to one conversation id.
 */
package com.raldenor.core.common.messaging

interface NotificationCanceller {
    fun cancelConversationNotifications(conversationId: String)
}
