/*
 * Non-suspending socket commands for joining a conversation, typing indicators and read receipts;
 * leaving takes no conversation id.
 */
package com.raldenor.shared.messaging.transport

interface MessagingWsActions {
    fun joinConversation(conversationId: String)
    fun leaveConversation()
    fun sendTypingStart(conversationId: String)
    fun sendTypingStop(conversationId: String)
    fun sendReadReceipt(conversationId: String, lastReadSeq: Long)
}
