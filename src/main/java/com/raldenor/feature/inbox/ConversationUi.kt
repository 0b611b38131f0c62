package com.raldenor.feature.inbox

/**
 * One conversation row as the inbox shows it.
 *
 * participantUserIds holds the OTHER participants only (the signed-in user is filtered out when
 * the row is built), so for a direct chat `participantUserIds.firstOrNull()` is the peer.
 * lastActivityAt keeps the raw ISO-8601 server timestamp, which also sorts correctly as text;
 * lastActivityLabel is its short display form.
 */
data class ConversationUi(
    val id: String,
    val type: String,
    val title: String,
    val unreadCount: Long = 0L,
    val lastActivityAt: String? = null,
    val lastActivityLabel: String? = null,
    val lastMessageText: String? = null,
    val lastMessageIsOwn: Boolean = false,
    val participantUserIds: List<String> = emptyList(),
    val otherParticipantUsername: String? = null,
    val otherParticipantDisplayName: String? = null,
    val otherParticipantMessengerHandle: String? = null,
    val otherParticipantLevel: Int? = null,
    val avatarUrl: String? = null,
    val groupName: String? = null,
    val memberCount: Int? = null,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val mutedUntilMillis: Long? = null,
    val isArchived: Boolean = false,
)
