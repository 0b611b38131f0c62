package com.raldenor.feature.support

/**
 * User intentions for the Chat screen.
 */
sealed class ChatIntent {
    /** Update the current message input text */
    data class UpdateInput(val text: String) : ChatIntent()

    /** Attach an image */
    data class AttachImage(val uri: String) : ChatIntent()

    /** Attach a voice recording */
    data class AttachVoice(val uri: String) : ChatIntent()

    /** Remove a pending attachment before sending */
    data class RemovePendingAttachment(val url: String) : ChatIntent()

    /** Remove all pending attachments */
    data object ClearPendingAttachments : ChatIntent()

    /** Load the chat, optionally for a given ticket */
    data class LoadChat(val ticketId: String?) : ChatIntent()

    /** Send the current draft as a message */
    data object SendMessage : ChatIntent()

    /** Mark messages as read */
    data object MarkAsRead : ChatIntent()

    /** Retry sending a failed message */
    data class RetryMessage(val messageId: String) : ChatIntent()

    /** Delete a message */
    data class DeleteMessage(val messageId: String) : ChatIntent()

    /** Add an emoji reaction */
    data class AddReaction(val messageId: String, val emoji: String) : ChatIntent()

    /** Remove an emoji reaction */
    data class RemoveReaction(val messageId: String, val emoji: String) : ChatIntent()

    /** Close the current ticket */
    data object CloseTicket : ChatIntent()

    /** Trigger a reconnect attempt */
    data object Reconnect : ChatIntent()

    /** Clear the current error */
    data object ClearError : ChatIntent()
}
