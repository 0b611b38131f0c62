package com.raldenor.feature.inbox.usecase

import android.content.Context
import com.raldenor.core.network.api.AddGroupMemberRequest
import com.raldenor.core.network.api.AddReactionRequest
import com.raldenor.core.network.api.CreateConversationRequest
import com.raldenor.core.network.api.CreateDmRequestBody
import com.raldenor.core.network.api.DmRequestDto
import com.raldenor.core.network.api.MarkReadRequest
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MessagingConversationDto
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.core.network.api.MessagingParticipantDto
import com.raldenor.core.network.api.MuteRequest
import com.raldenor.core.network.api.PinRequest
import com.raldenor.core.network.api.PresenceBatchRequest
import com.raldenor.core.network.api.ReferralContactDto
import com.raldenor.core.network.api.ReportRequest
import com.raldenor.core.network.api.SyncMessagesResponse
import com.raldenor.feature.inbox.AttachmentUi
import com.raldenor.feature.inbox.ChatMessageUi
import com.raldenor.feature.inbox.ConversationFilter
import com.raldenor.feature.inbox.ConversationUi
import com.raldenor.feature.inbox.DirectUserSuggestionUi
import com.raldenor.feature.inbox.DmRequestUi
import com.raldenor.feature.inbox.GlobalSearchResultUi
import com.raldenor.feature.inbox.LinkPreviewUi
import com.raldenor.feature.inbox.PresenceUi
import com.raldenor.feature.inbox.R
import com.raldenor.feature.inbox.ReferralContactUi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import retrofit2.Response

/**
 * Conversation-level messaging operations for the inbox: listing and opening conversations,
 * direct/group creation, DM requests, moderation actions (block, report, mute, pin, archive),
 * reactions, presence, search and shared media.
 *
 * Every call returns a [Result] (or a plain fallback value where the caller only needs one);
 * cancellation is always rethrown. Non-2xx replies become failures whose message is the server's
 * error text when it has one, otherwise a localized fallback.
 *
 * The use case remembers the participants of the conversations it last listed, so opening a
 * conversation can report the peer's read/delivery cursors without an extra request, and the id
 * of the signed-in user from the last call that passed it, so older pages mark own messages too.
 */
class ConversationUseCase @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val messagingApi: MessagingApi,
) {
    private val participantsByConversation = ConcurrentHashMap<String, List<MessagingParticipantDto>>()

    @Volatile
    private var lastUserId: String = ""

    // ── Result holders ──

    data class ConversationsResult(
        val conversations: List<ConversationUi>,
        val suggestedDirectUserIds: List<String>,
        /** conversationId → mute expiry in epoch millis (Long.MAX_VALUE for an open-ended mute). */
        val mutedExpiry: Map<String, Long>,
    )

    data class SelectedConversationResult(
        val messages: List<ChatMessageUi>,
        val otherLastReadSeq: Long,
        val otherLastDeliveredSeq: Long,
        val cursor: String?,
        val lastSeq: Long,
    )

    data class MessagesPage(
        val messages: List<ChatMessageUi>,
        val cursor: String?,
    )

    data class DmRequestsResult(
        val incoming: List<DmRequestUi>,
        val outgoing: List<DmRequestUi>,
    )

    data class ReferralContactsResult(
        val sponsor: ReferralContactUi?,
        val referrals: List<ReferralContactUi>,
    )

    data class SharedMediaResult(
        val media: List<AttachmentUi>,
        val files: List<AttachmentUi>,
        val links: List<LinkPreviewUi>,
    )

    class ConversationException(message: String) : Exception(message)

    // ── Conversations ──

    /**
     * Lists conversations for [filter]. Pinned conversations come first, then newest activity.
     * participantUserIds of each row hold the other participants only.
     */
    suspend fun loadConversations(
        filter: ConversationFilter,
        currentUserId: String,
        formatDateTime: (String) -> String,
    ): Result<ConversationsResult> = call(R.string.inbox_error_load_conversations_unknown) {
        if (currentUserId.isNotBlank()) lastUserId = currentUserId
        val body = messagingApi.listConversations(
            type = filter.wireType,
            archived = filter == ConversationFilter.ARCHIVED,
        ).bodyOrThrow(R.string.inbox_error_load_conversations_unknown)
        body.conversations.forEach { dto ->
            dto.participants?.let { participantsByConversation[dto.id] = it }
        }
        val rows = body.conversations.map { it.toUi(currentUserId, formatDateTime) }
        val sorted = rows.sortedWith(ConversationLastActivityComparator(ConversationPinnedComparator<ConversationUi>()))
        val mutedExpiry = body.conversations.mapNotNull { dto ->
            val me = dto.participants?.firstOrNull { it.userId == currentUserId } ?: return@mapNotNull null
            if (!me.isMuted) return@mapNotNull null
            dto.id to (me.mutedUntil?.let(::parseEpochMillis) ?: Long.MAX_VALUE)
        }.toMap()
        // Peers of direct chats, most recent first, are offered as quick DM targets.
        val suggested = sorted.asSequence()
            .filter { it.type == "direct" }
            .mapNotNull { it.participantUserIds.firstOrNull() }
            .distinct()
            .take(MAX_SUGGESTED)
            .toList()
        ConversationsResult(sorted, suggested, mutedExpiry)
    }

    /**
     * Loads the newest page of [conversationId], oldest first, and marks it read up to the last
     * seq. Own messages get senderIdShort "me" so delivery states can be applied.
     */
    suspend fun selectConversation(
        conversationId: String,
        currentUserId: String,
        toUi: (MessagingMessageDto) -> ChatMessageUi,
        applyReadStatus: (List<ChatMessageUi>, Long) -> List<ChatMessageUi>,
    ): Result<SelectedConversationResult> = call(R.string.inbox_error_load_messages_unknown) {
        if (currentUserId.isNotBlank()) lastUserId = currentUserId
        val body = messagingApi.listMessages(conversationId)
            .bodyOrThrow(R.string.inbox_error_load_messages_unknown)
        val messages = body.messages
            .sortedBy { it.seq }
            .map { markOwn(toUi(it), currentUserId) }
        val others = participantsByConversation[conversationId].orEmpty()
            .filter { it.userId != currentUserId }
        // In a group the lowest cursor of the other members is the one every member has reached.
        val otherRead = others.mapNotNull { it.lastReadSeq }.minOrNull() ?: 0L
        val otherDelivered = others.mapNotNull { it.lastDeliveredSeq }.minOrNull() ?: 0L
        val lastSeq = messages.maxOfOrNull { it.seq } ?: 0L
        if (lastSeq > 0) {
            // Best effort: the websocket receipt sent by the caller carries the same cursor.
            runCatching { messagingApi.markRead(conversationId, MarkReadRequest(lastReadSeq = lastSeq)) }
        }
        SelectedConversationResult(
            messages = applyReadStatus(messages, otherRead),
            otherLastReadSeq = otherRead,
            otherLastDeliveredSeq = otherDelivered,
            cursor = body.cursor,
            lastSeq = lastSeq,
        )
    }

    /** Loads the page before [cursor], oldest first. */
    suspend fun loadOlderMessages(
        conversationId: String,
        cursor: String,
        toUi: (MessagingMessageDto) -> ChatMessageUi,
    ): Result<MessagesPage> = call(R.string.inbox_error_load_messages) {
        val body = messagingApi.listMessages(conversationId, cursor = cursor)
            .bodyOrThrow(R.string.inbox_error_load_messages)
        MessagesPage(
            messages = body.messages.sortedBy { it.seq }.map { markOwn(toUi(it), lastUserId) },
            cursor = body.cursor,
        )
    }

    /** Messages and events after [afterSeq] / [afterEventId] (catch-up after a reconnect). */
    suspend fun syncMessages(
        conversationId: String,
        afterSeq: Long,
        afterEventId: Long?,
    ): Result<SyncMessagesResponse> = call(R.string.inbox_error_load_messages) {
        messagingApi.syncMessages(conversationId, afterSeq, afterEventId)
            .bodyOrThrow(R.string.inbox_error_load_messages)
    }

    /** Applies the "me" convention used by InboxMappers.applyDeliveryStatus to [message]. */
    fun markOwn(message: ChatMessageUi, currentUserId: String = lastUserId): ChatMessageUi =
        if (currentUserId.isNotBlank() && message.senderId == currentUserId) {
            message.copy(senderIdShort = OWN_SENDER)
        } else {
            message
        }

    suspend fun markConversationRead(conversationId: String, lastSeq: Long): Result<Unit> =
        unitCall(R.string.inbox_error_load_messages) { messagingApi.markRead(conversationId, MarkReadRequest(lastReadSeq = lastSeq)) }

    /** Marks [conversationId] read up to its newest message (looked up with a one-item page). */
    suspend fun markConversationReadToLatest(conversationId: String): Result<Unit> =
        call(R.string.inbox_error_load_messages) {
            val latest = messagingApi.listMessages(conversationId, limit = 1)
                .bodyOrThrow(R.string.inbox_error_load_messages)
                .messages.maxOfOrNull { it.seq } ?: return@call Unit
            val response = messagingApi.markRead(conversationId, MarkReadRequest(lastReadSeq = latest))
            if (!response.isSuccessful) throw ConversationException(appContext.getString(R.string.inbox_error_load_messages))
            Unit
        }

    suspend fun markConversationUnread(conversationId: String): Result<Unit> =
        unitCall(R.string.inbox_error_load_messages) { messagingApi.markUnread(conversationId) }

    // ── Direct / group creation ──

    /** Users matching [query]; an empty list on a blank query or any failure. */
    suspend fun searchUsers(query: String): List<DirectUserSuggestionUi> {
        if (query.isBlank()) return emptyList()
        return try {
            val response = messagingApi.searchUsers(query.trim())
            if (!response.isSuccessful) return emptyList()
            response.body()?.users.orEmpty().map {
                DirectUserSuggestionUi(
                    id = it.id,
                    username = it.username,
                    displayName = it.displayName,
                    avatarUrl = it.avatarUrl,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Opens (or reuses) a direct conversation with [targetUserId]; the new conversation id. */
    suspend fun createDirectConversation(targetUserId: String): Result<String?> =
        call(R.string.inbox_error_create_conversation_unknown) {
            val target = targetUserId.trim()
            if (target.isEmpty()) throw ConversationException(appContext.getString(R.string.inbox_error_create_conversation_unknown))
            messagingApi.createConversation(
                CreateConversationRequest(type = "direct", participantUserIds = listOf(target)),
            ).bodyOrThrow(R.string.inbox_error_create_conversation_unknown).id
        }

    suspend fun createGroup(groupName: String, participantIds: List<String>): Result<String?> =
        call(R.string.inbox_error_create_conversation_unknown) {
            messagingApi.createConversation(
                CreateConversationRequest(
                    type = "group",
                    participantUserIds = participantIds.distinct(),
                    groupName = groupName,
                ),
            ).bodyOrThrow(R.string.inbox_error_create_conversation_unknown).id
        }

    suspend fun addGroupMember(conversationId: String, userId: String): Result<Unit> =
        unitCall(R.string.inbox_error_create_conversation_unknown) {
            messagingApi.addGroupMember(conversationId, AddGroupMemberRequest(userId = userId.trim()))
        }

    suspend fun leaveGroup(conversationId: String): Result<Unit> =
        unitCall(R.string.inbox_error_create_conversation_unknown) { messagingApi.leaveGroup(conversationId) }

    suspend fun deleteConversation(conversationId: String): Result<Unit> =
        unitCall(R.string.inbox_error_create_conversation_unknown) {
            messagingApi.deleteConversation(conversationId)
        }.onSuccess { participantsByConversation.remove(conversationId) }

    // ── DM requests ──

    suspend fun loadDmRequests(formatDateTime: (String) -> String): Result<DmRequestsResult> =
        call(R.string.inbox_error_load_requests) {
            val incoming = messagingApi.listIncomingDmRequests().bodyOrThrow(R.string.inbox_error_load_requests)
            val outgoing = messagingApi.listOutgoingDmRequests().bodyOrThrow(R.string.inbox_error_load_requests)
            DmRequestsResult(
                incoming = incoming.requests.map { it.toUi(formatDateTime) },
                outgoing = outgoing.requests.map { it.toUi(formatDateTime) },
            )
        }

    suspend fun createDmRequest(toUserId: String, introText: String?): Result<Unit> =
        call(R.string.inbox_error_send_request_unknown) {
            messagingApi.createDmRequest(
                CreateDmRequestBody(
                    toUserId = toUserId.trim(),
                    introText = introText?.trim()?.takeIf { it.isNotEmpty() },
                    clientReqId = UUID.randomUUID().toString(),
                ),
            ).bodyOrThrow(R.string.inbox_error_send_request_unknown)
            Unit
        }

    /** Accepts a request; the id of the conversation it opens. */
    suspend fun acceptDmRequest(requestId: String): Result<String?> =
        call(R.string.inbox_error_accept_request_unknown) {
            messagingApi.acceptDmRequest(requestId).bodyOrThrow(R.string.inbox_error_accept_request_unknown)
                .conversationId.takeIf { it.isNotBlank() }
        }

    suspend fun rejectDmRequest(requestId: String): Result<Unit> =
        unitCall(R.string.inbox_error_reject_request_unknown) { messagingApi.rejectDmRequest(requestId) }

    suspend fun cancelDmRequest(requestId: String): Result<Unit> =
        unitCall(R.string.inbox_error_cancel_request_unknown) { messagingApi.cancelDmRequest(requestId) }

    suspend fun loadReferralContacts(): Result<ReferralContactsResult> =
        call(R.string.inbox_error_load_conversations_unknown) {
            val body = messagingApi.getReferralContacts().bodyOrThrow(R.string.inbox_error_load_conversations_unknown)
            ReferralContactsResult(
                sponsor = body.sponsor?.toUi(),
                referrals = body.referrals.map { it.toUi() },
            )
        }

    // ── Moderation / conversation actions ──

    suspend fun blockUser(userId: String): Result<Unit> =
        unitCall(R.string.inbox_error_block_unknown) { messagingApi.blockUser(userId) }

    suspend fun unblockUser(userId: String): Result<Unit> =
        unitCall(R.string.inbox_error_block_unknown) { messagingApi.unblockUser(userId) }

    suspend fun reportConversation(conversationId: String, reason: String): Result<Unit> =
        unitCall(R.string.inbox_error_report_reason) {
            messagingApi.reportConversation(conversationId, ReportRequest(reason = reason.trim()))
        }

    /**
     * Mutes for [duration] ("1h", "8h", "1d", "forever"); an empty duration unmutes.
     */
    suspend fun toggleMuteWithDuration(conversationId: String, duration: String): Result<Unit> =
        unitCall(R.string.inbox_error_load_conversations_unknown) {
            messagingApi.muteConversation(
                conversationId,
                if (duration.isEmpty()) MuteRequest(muted = false) else MuteRequest(muted = true, duration = duration),
            )
        }

    suspend fun togglePin(conversationId: String, pinned: Boolean): Result<Unit> =
        unitCall(R.string.inbox_error_load_conversations_unknown) {
            messagingApi.pinConversation(conversationId, PinRequest(pinned = pinned))
        }

    suspend fun archiveConversation(conversationId: String): Result<Unit> =
        unitCall(R.string.inbox_error_load_conversations_unknown) { messagingApi.archiveConversation(conversationId) }

    suspend fun unarchiveConversation(conversationId: String): Result<Unit> =
        unitCall(R.string.inbox_error_load_conversations_unknown) { messagingApi.unarchiveConversation(conversationId) }

    // ── Reactions ──

    /** True when the server accepted the reaction; false on any failure. */
    suspend fun addReaction(conversationId: String, messageId: String, emoji: String): Boolean =
        succeeded { messagingApi.addReaction(conversationId, messageId, AddReactionRequest(emoji)) }

    suspend fun removeReaction(conversationId: String, messageId: String, emoji: String): Boolean =
        succeeded { messagingApi.removeReaction(conversationId, messageId, emoji) }

    // ── Presence ──

    /** Presence of [userIds]; users the server does not report are left out. Empty on failure. */
    suspend fun fetchPresence(userIds: Collection<String>): Map<String, PresenceUi> {
        val ids = userIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return emptyMap()
        return try {
            val response = messagingApi.getPresenceBatch(PresenceBatchRequest(userIds = ids))
            if (!response.isSuccessful) return emptyMap()
            response.body()?.presences.orEmpty().mapValues { (_, p) -> PresenceUi(online = p.online, lastSeen = p.lastSeen) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            emptyMap()
        }
    }

    // ── Search ──

    suspend fun searchMessages(
        conversationId: String,
        query: String,
        toUi: (MessagingMessageDto) -> ChatMessageUi,
    ): Result<List<ChatMessageUi>> = call(R.string.inbox_no_results) {
        messagingApi.searchMessages(conversationId, query.trim())
            .bodyOrThrow(R.string.inbox_no_results)
            .messages.map { markOwn(toUi(it)) }
    }

    suspend fun searchGlobalMessages(query: String): Result<List<GlobalSearchResultUi>> =
        call(R.string.inbox_no_results) {
            messagingApi.searchGlobalMessages(query.trim()).bodyOrThrow(R.string.inbox_no_results).results.map {
                GlobalSearchResultUi(
                    messageId = it.messageId,
                    conversationId = it.conversationId,
                    seq = it.seq,
                    textContent = it.textContent,
                    createdAt = it.createdAt,
                    conversationType = it.conversationType,
                    conversationName = it.conversationName,
                )
            }
        }

    // ── Shared media ──

    /**
     * Images/videos, other files and link previews shared in [conversationId]. Media and files
     * come from two requests; links are taken from the previews of the returned messages.
     */
    suspend fun loadSharedMedia(conversationId: String): Result<SharedMediaResult> =
        call(R.string.inbox_error_load_messages) {
            val images = messagingApi.getSharedMedia(conversationId, kind = "image")
                .bodyOrThrow(R.string.inbox_error_load_messages).messages
            val files = messagingApi.getSharedMedia(conversationId, kind = "file")
                .bodyOrThrow(R.string.inbox_error_load_messages).messages
            val media = images.flatMap { m -> m.attachments.orEmpty().map(InboxMappers::attachmentDtoToUi) }
            val fileItems = files.flatMap { m -> m.attachments.orEmpty().map(InboxMappers::attachmentDtoToUi) }
            val links = (images + files).mapNotNull(InboxMappers::extractLinkPreviewFromMessage).distinctBy { it.url }
            SharedMediaResult(media, fileItems, links)
        }

    // ── Mapping ──

    private fun MessagingConversationDto.toUi(
        currentUserId: String,
        formatDateTime: (String) -> String,
    ): ConversationUi {
        val all = participants.orEmpty()
        val me = all.firstOrNull { it.userId == currentUserId }
        val others = all.filter { it.userId != currentUserId }
        val peer = others.firstOrNull()
        val title = when (type) {
            "group" -> groupName?.takeIf { it.isNotBlank() } ?: subject?.takeIf { it.isNotBlank() }
                ?: others.joinToString { it.displayName ?: it.username ?: it.userId.take(4) }
            "support" -> subject?.takeIf { it.isNotBlank() } ?: appContext.getString(R.string.inbox_support_empty_title)
            else -> peer?.displayName?.takeIf { it.isNotBlank() }
                ?: peer?.username?.takeIf { it.isNotBlank() }
                ?: peer?.messengerHandle?.takeIf { it.isNotBlank() }
                ?: peer?.userId?.let { "@${it.take(4)}" }
                ?: subject.orEmpty()
        }
        val activity = lastActivityAt ?: lastMessage?.createdAt ?: createdAt
        val last = lastMessage
        val lastText = when {
            last == null -> null
            last.isDeleted || !last.deletedAt.isNullOrBlank() -> last.tombstoneText ?: appContext.getString(R.string.inbox_message_deleted)
            !last.textContent.isNullOrBlank() -> last.textContent
            !last.attachments.isNullOrEmpty() -> "📎"
            else -> null
        }
        return ConversationUi(
            id = id,
            type = type,
            title = title,
            unreadCount = unreadCount,
            lastActivityAt = activity,
            lastActivityLabel = activity?.let(formatDateTime),
            lastMessageText = lastText,
            lastMessageIsOwn = last != null && last.senderId == currentUserId,
            participantUserIds = others.map { it.userId },
            otherParticipantUsername = if (type == "direct") peer?.username else null,
            otherParticipantDisplayName = if (type == "direct") peer?.displayName else null,
            otherParticipantMessengerHandle = if (type == "direct") peer?.messengerHandle else null,
            otherParticipantLevel = if (type == "direct") peer?.level else null,
            avatarUrl = if (type == "direct") peer?.avatarUrl else null,
            groupName = groupName,
            memberCount = if (type == "group") all.size.takeIf { it > 0 } else null,
            isPinned = me?.isPinned ?: false,
            isMuted = me?.isMuted ?: false,
            mutedUntilMillis = if (me?.isMuted == true) me.mutedUntil?.let(::parseEpochMillis) ?: Long.MAX_VALUE else null,
            isArchived = me?.isArchived ?: false,
        )
    }

    private fun DmRequestDto.toUi(formatDateTime: (String) -> String) = DmRequestUi(
        id = id,
        conversationId = conversationId,
        fromUserId = fromUserId,
        toUserId = toUserId,
        introText = introText,
        introImageUrl = introImageUrl,
        status = status,
        createdAt = formatDateTime(createdAt),
        fromUsername = fromUsername,
        fromAvatarUrl = fromAvatarUrl,
        fromDisplayName = fromDisplayName,
        fromLevel = fromLevel,
        toUsername = toUsername,
        toAvatarUrl = toAvatarUrl,
        toDisplayName = toDisplayName,
        toLevel = toLevel,
    )

    private fun ReferralContactDto.toUi() = ReferralContactUi(
        id = id,
        username = username,
        displayName = displayName,
        avatarUrl = avatarUrl,
        level = level,
    )

    // ── Call helpers ──

    private suspend fun <T> call(fallbackRes: Int, block: suspend () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: ConversationException) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(ConversationException(e.message ?: appContext.getString(fallbackRes)))
        }

    private suspend fun unitCall(fallbackRes: Int, block: suspend () -> Response<*>): Result<Unit> =
        call(fallbackRes) {
            val response = block()
            if (!response.isSuccessful) throw ConversationException(response.errorText() ?: appContext.getString(fallbackRes))
            Unit
        }

    private suspend fun succeeded(block: suspend () -> Response<*>): Boolean =
        try {
            block().isSuccessful
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }

    private fun <T> Response<T>.bodyOrThrow(fallbackRes: Int): T {
        if (!isSuccessful) throw ConversationException(errorText() ?: appContext.getString(fallbackRes))
        return body() ?: throw ConversationException(appContext.getString(fallbackRes))
    }

    /** The "error"/"message"/"detail" text of a JSON error body, if any. */
    private fun Response<*>.errorText(): String? {
        val raw = runCatching { errorBody()?.string() }.getOrNull() ?: return null
        return ERROR_FIELD.find(raw)?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }
    }

    private fun parseEpochMillis(iso: String): Long? = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()

    companion object {
        /** senderIdShort value that marks the signed-in user's own messages. */
        const val OWN_SENDER = "me"
        private const val MAX_SUGGESTED = 10
        private val ERROR_FIELD = Regex(""""(?:error|message|detail)"\s*:\s*"([^"]*)"""")
    }
}
