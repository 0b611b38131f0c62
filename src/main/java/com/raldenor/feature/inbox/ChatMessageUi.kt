package com.raldenor.feature.inbox

/**
 * A message in the chat timeline.
 */
data class ChatMessageUi(
    val id: String,
    val seq: Long,
    val text: String,
    val messageType: String = "text",
    val forwardedFromSender: String? = null,
    val attachments: List<AttachmentUi> = emptyList(),
    val senderRole: String,
    val senderIdShort: String,
    val senderId: String = "",
    val createdAt: String,
    val editedAt: String? = null,
    val deliveryState: DeliveryState = DeliveryState.SENT,
    val senderUsername: String? = null,
    val senderAvatarUrl: String? = null,
    val senderDisplayName: String? = null,
    val senderLevel: Int? = null,
    val replyToMessageId: String? = null,
    val replyToSeq: Long? = null,
    val replyToText: String? = null,
    val reactions: List<ReactionUi> = emptyList(),
    val linkPreview: LinkPreviewUi? = null,
    val transferMeta: TransferMetaUi? = null,
    val isDeleted: Boolean = false,
    val deletedAt: String? = null,
    val tombstoneText: String? = null,
) {
    /** URLs of every attachment. */
    val attachmentUrls: List<String> get() = attachments.map { it.url }
}
