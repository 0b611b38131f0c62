package com.raldenor.feature.inbox

/** Online state of one user; lastSeen is the raw ISO-8601 timestamp, null when unknown. */
data class PresenceUi(
    val online: Boolean,
    val lastSeen: String? = null,
)

/**
 * Typing users (userId to display label), presence by user id and the peer's read/delivery
 * cursors for the open conversation. typingUsers and otherParticipantLastReadSeq are mirrored with
 * ChatMessagesState (see InboxStateWriteSlices.kt).
 */
data class PresenceState(
    val typingUsers: Map<String, String> = emptyMap(),
    val presenceMap: Map<String, PresenceUi> = emptyMap(),
    val otherParticipantLastReadSeq: Long = 0L,
    val otherParticipantLastDeliveredSeq: Long = 0L,
)
