/*
 * Converts REST message DTOs and loosely typed WebSocket maps into ChatMessageUi values under one
 * tombstone rule: a deleted message drops its attachments, link preview, forward source and
 * transfer details and shows tombstone text instead. Both paths share the metadata parsers for
 * link previews, forwarding and transfer amounts, and formatDateTime for every timestamp. Each
 * mapped message starts as SENT, and applyDeliveryStatus later raises outgoing ones to DELIVERED
 * or READ from the other party's sequence numbers.
 */
package com.raldenor.feature.inbox.usecase

import com.raldenor.core.network.api.MessagingAttachmentDto
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.feature.inbox.AttachmentUi
import com.raldenor.feature.inbox.ChatMessageUi
import com.raldenor.feature.inbox.DeliveryState
import com.raldenor.feature.inbox.LinkPreviewUi
import com.raldenor.feature.inbox.ReactionUi
import com.raldenor.feature.inbox.TransferMetaUi
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Returns the first non-blank of displayName, username and role, else fallback; for example a
 * blank displayName, null username and role "admin" give "admin".
 */
private fun resolveDisplayName(
    displayName: String?,
    username: String?,
    role: String? = null,
    fallback: String = "User",
): String =
    displayName.takeUnless { it.isNullOrBlank() }
        ?: username.takeUnless { it.isNullOrBlank() }
        ?: role.takeUnless { it.isNullOrBlank() }
        ?: fallback

/**
 * Mapping utilities for converting network DTOs / WS payloads
 * to UI-level data classes.
 */
object InboxMappers {

    /**
     * Parses an ISO-8601 instant and renders it as day.month hour:minute in the device's default
     * zone, with no year; input that fails to parse is shown as the current time rather than
     * throwing.
     */
    fun formatDateTime(iso: String): String {
        val instant = runCatching { Instant.parse(iso) }.getOrElse { Instant.now() }
        val fmt = DateTimeFormatter.ofPattern("dd.MM HH:mm")
            .withZone(ZoneId.systemDefault())
        return fmt.format(instant)
    }

    /** Non-extension form of [MessagingMessageDto.toUi], usable as `InboxMappers.toUi(dto, fallback)`. */
    @JvmName("dtoToUi")
    fun toUi(dto: MessagingMessageDto, tombstoneFallback: String): ChatMessageUi = dto.toUi(tombstoneFallback)

    fun MessagingMessageDto.toUi(tombstoneFallback: String): ChatMessageUi {
        // A message counts as deleted when the flag is set or a non-blank deletedAt is present, so
        // either signal alone is enough.
        val isTombstone = isDeleted || !deletedAt.isNullOrBlank()
        // Server tombstone text wins over the caller's fallback; a live message with null
        // textContent shows an empty string.
        val displayText = if (isTombstone) (tombstoneText ?: tombstoneFallback) else textContent ?: ""
        val displayAttachments = if (isTombstone) emptyList()
        else attachments?.map { att ->
            AttachmentUi(att.kind, att.url, att.thumbnailUrl, att.mimeType, att.width, att.height, att.durationMs)
        } ?: emptyList()
        // The display name falls back through username to the first four characters of senderId,
        // or all of it if shorter.
        val senderName = senderDisplayName?.takeIf { it.isNotBlank() }
            ?: senderUsername?.takeIf { it.isNotBlank() }
            ?: senderId.take(4)

        // Delivery state always starts as SENT here; applyDeliveryStatus is what moves it forward.
        return ChatMessageUi(
            id = id,
            seq = seq,
            text = displayText,
            messageType = messageType,
            forwardedFromSender = if (isTombstone) null else parseForwardedFromSender(metadata),
            attachments = displayAttachments,
            senderRole = senderRole,
            senderIdShort = senderName,
            senderId = senderId,
            createdAt = formatDateTime(createdAt),
            editedAt = editedAt?.let { formatDateTime(it) },
            deliveryState = DeliveryState.SENT,
            senderUsername = senderUsername,
            senderAvatarUrl = senderAvatarUrl,
            senderDisplayName = senderDisplayName,
            senderLevel = senderLevel,
            replyToMessageId = replyToMessageId,
            replyToSeq = replyToSeq,
            replyToText = replyToText,
            reactions = reactions?.map { ReactionUi(it.emoji, it.count, it.reacted) } ?: emptyList(),
            linkPreview = if (isTombstone) null else parseLinkPreview(metadata),
            transferMeta = if (isTombstone) null else parseTransferMeta(messageType, metadata),
            isDeleted = isTombstone,
            deletedAt = deletedAt?.let { formatDateTime(it) },
            tombstoneText = if (isTombstone) displayText else null,
        )
    }

    /**
     * Returns null only when id is missing or seq does not parse as a Long; values are read
     * through toString, so 42 and "42" both give seq 42, and other missing fields get defaults.
     */
    fun parseMessageFromWsPayload(payload: Map<*, *>, tombstoneFallback: String): ChatMessageUi? {
        val id = payload["id"]?.toString() ?: return null
        val seq = payload["seq"]?.toString()?.toLongOrNull() ?: return null
        val rawText = payload["text_content"]?.toString() ?: ""
        val messageType = payload["message_type"]?.toString() ?: "text"
        val senderRole = payload["sender_role"]?.toString() ?: "user"
        val senderId = payload["sender_id"]?.toString() ?: ""
        val createdAt = payload["created_at"]?.toString() ?: ""
        // A missing edited_at falls back to updated_at.
        val editedAt = payload["edited_at"]?.toString()
            ?: payload["updated_at"]?.toString()
        // deletedAt also decides isDeleted when is_deleted is absent or is neither a Boolean nor a
        // String.
        val deletedAt = payload["deleted_at"]?.toString()
        // Accept a native Boolean as well as a stringified value.
        val isDeleted = when (val v = payload["is_deleted"]) {
            is Boolean -> v
            is String -> v.equals("true", ignoreCase = true)
            else -> deletedAt != null
        }
        // Blank tombstone text is treated as absent so the fallback can apply.
        val tombstoneTextRaw = payload["tombstone_text"]?.toString()?.takeIf { it.isNotBlank() }

        // A non-list attachments value yields none; entries that are not maps or lack a url are
        // dropped, kind defaults to image and mime type to an empty string.
        val attList = payload["attachments"] as? List<*> ?: emptyList<Any?>()
        val attachments = attList.mapNotNull { item ->
            val att = item as? Map<*, *> ?: return@mapNotNull null
            val url = att["url"]?.toString() ?: return@mapNotNull null
            AttachmentUi(
                kind = att["kind"]?.toString() ?: "image",
                url = url,
                thumbnailUrl = att["thumbnail_url"]?.toString(),
                mimeType = att["mime_type"]?.toString() ?: "",
                width = att["width"]?.toString()?.toIntOrNull(),
                height = att["height"]?.toString()?.toIntOrNull(),
                durationMs = att["duration_ms"]?.toString()?.toIntOrNull(),
            )
        }

        val reactList = payload["reactions"] as? List<*> ?: emptyList<Any?>()
        // Entries without an emoji are skipped; count defaults to 1 when missing or non-numeric,
        // and reacted is true only for a native Boolean true, not the string "true".
        val reactions = reactList.mapNotNull { item ->
            val r = item as? Map<*, *> ?: return@mapNotNull null
            val emoji = r["emoji"]?.toString() ?: return@mapNotNull null
            ReactionUi(
                emoji = emoji,
                count = r["count"]?.toString()?.toIntOrNull() ?: 1,
                reacted = r["reacted"] == true,
            )
        }

        // If tombstone, ignore original text + attachments + preview.
        val displayText = if (isDeleted) (tombstoneTextRaw ?: tombstoneFallback) else rawText
        val displayAttachments = if (isDeleted) emptyList() else attachments
        // Unlike the DTO path, a non-blank tombstone_text is kept even on a message that is not
        // deleted.
        val tombstoneText = tombstoneTextRaw ?: if (isDeleted) tombstoneFallback else null

        val senderName = payload["sender_display_name"]?.toString()?.takeIf { it.isNotBlank() }
            ?: payload["sender_username"]?.toString()?.takeIf { it.isNotBlank() }
            ?: senderId.take(4)

        // A missing created_at fails to parse in formatDateTime and so shows the current time.
        return ChatMessageUi(
            id = id,
            seq = seq,
            text = displayText,
            messageType = messageType,
            forwardedFromSender = if (isDeleted) null else parseForwardedFromSender(payload["metadata"]),
            attachments = displayAttachments,
            senderRole = senderRole,
            senderIdShort = senderName,
            senderId = senderId,
            createdAt = formatDateTime(createdAt),
            editedAt = editedAt?.let { formatDateTime(it) },
            deliveryState = DeliveryState.SENT,
            senderUsername = payload["sender_username"]?.toString(),
            senderAvatarUrl = payload["sender_avatar_url"]?.toString(),
            senderDisplayName = payload["sender_display_name"]?.toString(),
            senderLevel = payload["sender_level"]?.toString()?.toIntOrNull(),
            replyToMessageId = payload["reply_to_message_id"]?.toString(),
            replyToSeq = payload["reply_to_seq"]?.toString()?.toLongOrNull(),
            replyToText = payload["reply_to_text"]?.toString(),
            reactions = reactions,
            linkPreview = if (isDeleted) null else parseLinkPreview(payload["metadata"]),
            transferMeta = if (isDeleted) null else parseTransferMeta(messageType, payload["metadata"]),
            isDeleted = isDeleted,
            deletedAt = deletedAt?.let { formatDateTime(it) },
            tombstoneText = tombstoneText,
        )
    }

    /**
     * Builds transfer details only for message type transfer with a metadata map holding a ticker
     * and a whole-number gross amount; fee defaults to 0 and net to gross minus fee, so gross 1000
     * and fee 25 with no net give 975.
     */
    fun parseTransferMeta(messageType: String, metadata: Any?): TransferMetaUi? {
        if (messageType != "transfer") return null
        val meta = metadata as? Map<*, *> ?: return null
        val ticker = meta["asset_ticker"]?.toString() ?: return null
        val gross = meta["gross_amount"]?.toString()?.toLongOrNull() ?: return null
        val fee = meta["fee_amount"]?.toString()?.toLongOrNull() ?: 0L
        val net = meta["net_amount"]?.toString()?.toLongOrNull() ?: (gross - fee)
        return TransferMetaUi(
            assetTicker = ticker,
            grossAmountRaw = gross,
            feeAmountRaw = fee,
            netAmountRaw = net,
        )
    }

    /**
     * Null when metadata is not a map or has no forwarded_from_sender entry.
     */
    fun parseForwardedFromSender(metadata: Any?): String? {
        val meta = metadata as? Map<*, *> ?: return null
        return meta["forwarded_from_sender"]?.toString()
    }

    /**
     * Yields a preview only from a nested link_preview map with a url and at least one non-blank
     * title or description; image and site name stay optional.
     */
    fun parseLinkPreview(metadata: Any?): LinkPreviewUi? {
        val meta = metadata as? Map<*, *> ?: return null
        val preview = meta["link_preview"] as? Map<*, *> ?: return null
        val url = preview["url"]?.toString() ?: return null
        val title = preview["title"]?.toString()
        val desc = preview["description"]?.toString()
        if (title.isNullOrBlank() && desc.isNullOrBlank()) return null
        return LinkPreviewUi(
            url = url,
            title = title,
            description = desc,
            imageUrl = preview["image_url"]?.toString(),
            siteName = preview["site_name"]?.toString(),
        )
    }

    /**
     * Field-for-field copy, the same mapping toUi applies inline to each attachment.
     */
    fun attachmentDtoToUi(att: MessagingAttachmentDto): AttachmentUi {
        return AttachmentUi(
            kind = att.kind,
            url = att.url,
            thumbnailUrl = att.thumbnailUrl,
            mimeType = att.mimeType,
            width = att.width,
            height = att.height,
            durationMs = att.durationMs,
        )
    }

    /**
     * Reads the link preview from the DTO's metadata without the tombstone check that toUi
     * applies.
     */
    fun extractLinkPreviewFromMessage(dto: MessagingMessageDto): LinkPreviewUi? {
        return parseLinkPreview(dto.metadata)
    }

    /**
     * Passes 0 as the delivered seq, so only the READ transition can occur.
     */
    fun applyReadStatus(
        messages: List<ChatMessageUi>,
        otherLastReadSeq: Long,
    ): List<ChatMessageUi> =
        applyDeliveryStatus(
            messages = messages,
            otherLastReadSeq = otherLastReadSeq,
            otherLastDeliveredSeq = 0L,
        )

    /**
     * Raises the delivery state of outgoing messages (senderIdShort == "me")
     * to DELIVERED or READ; only SENT/DELIVERED states transition, so a state
     * is never lowered.
     */
    fun applyDeliveryStatus(
        messages: List<ChatMessageUi>,
        otherLastReadSeq: Long,
        otherLastDeliveredSeq: Long,
    ): List<ChatMessageUi> {
        // With neither seq positive nothing can change, so the same list instance is returned.
        if (otherLastReadSeq <= 0 && otherLastDeliveredSeq <= 0) return messages
        return messages.map { msg ->
            if (msg.senderIdShort != "me") return@map msg
            // Read is tested first, so with read 5 and delivered 8 a seq 4 becomes READ, seq 7
            // DELIVERED and seq 9 keeps its state.
            val newState = when {
                msg.seq <= otherLastReadSeq -> DeliveryState.READ
                msg.seq <= otherLastDeliveredSeq -> DeliveryState.DELIVERED
                else -> msg.deliveryState
            }
            // Messages whose state would not change are returned as the same instance.
            if (newState == msg.deliveryState) return@map msg
            // Only SENT/DELIVERED messages move; READ and other states stay.
            if (msg.deliveryState == DeliveryState.SENT || msg.deliveryState == DeliveryState.DELIVERED) {
                msg.copy(deliveryState = newState)
            } else {
                msg
            }
        }
    }
}
