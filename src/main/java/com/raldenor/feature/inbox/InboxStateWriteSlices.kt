/*
 * Builds updated copies of InboxState one slice at a time: each helper hands the current slice to
 * a transform lambda and returns a new InboxState holding the result. Some slices carry the same
 * fields as others (search flags and queries, typing users and last-read sequence, dialog and
 * sheet visibility). The helpers for those slices copy the changed values into the twin slice, so
 * both sides agree after every write. Mirroring goes only one hop, from the written slice to its
 * direct twins. A direct copy() on InboxState that changes one of these fields bypasses that step
 * and leaves the twin stale.
 */
package com.raldenor.feature.inbox

/**
 * Draft input has no twin, so only draftInputState is replaced.
 */
internal inline fun InboxState.withDraftInputState(
    transform: (DraftInputState) -> DraftInputState,
): InboxState {
    return copy(draftInputState = transform(draftInputState))
}

internal inline fun InboxState.withConversationListState(
    transform: (ConversationListState) -> ConversationListState,
): InboxState {
    // The transform runs once on the current slice, and the mirrored values below are read from
    // its output, not from the old slice.
    val next = transform(conversationListState)
    // showSearch and searchQuery are duplicated in searchState as showConversationSearch and
    // conversationQuery; for example, a transform setting searchQuery to "al" also leaves
    // searchState.conversationQuery as "al".
    val mirroredSearchState = searchState.copy(
        showConversationSearch = next.showSearch,
        conversationQuery = next.searchQuery,
    )
    return copy(
        conversationListState = next,
        searchState = mirroredSearchState,
    )
}

internal inline fun InboxState.withChatMessagesState(
    transform: (ChatMessagesState) -> ChatMessagesState,
): InboxState {
    val next = transform(chatMessagesState)
    // The chat slice mirrors four search fields into searchState, the message-side counterparts of
    // the conversation fields handled above.
    val mirroredSearchState = searchState.copy(
        showMessageSearch = next.showSearch,
        messageQuery = next.searchQuery,
        messageResults = next.searchResults,
        isSearchingMessages = next.isSearching,
    )
    // typingUsers and otherParticipantLastReadSeq also live in presenceState; withPresenceState
    // copies the same pair back the other way.
    val mirroredPresenceState = presenceState.copy(
        typingUsers = next.typingUsers,
        otherParticipantLastReadSeq = next.otherParticipantLastReadSeq,
    )
    return copy(
        chatMessagesState = next,
        searchState = mirroredSearchState,
        presenceState = mirroredPresenceState,
    )
}

/** Replaces the chat slice with [chat], mirroring its search and presence fields like withChatMessagesState. */
internal fun InboxState.withChatMessages(chat: ChatMessagesState): InboxState = withChatMessagesState { chat }

internal inline fun InboxState.withSearchState(
    transform: (SearchState) -> SearchState,
): InboxState {
    // This is the inverse of the two helpers above: conversation fields go to the list slice and
    // message fields to the chat slice, so a write from either side lands in both places.
    val next = transform(searchState)
    val mirroredConversationListState = conversationListState.copy(
        showSearch = next.showConversationSearch,
        searchQuery = next.conversationQuery,
    )
    val mirroredChatMessagesState = chatMessagesState.copy(
        showSearch = next.showMessageSearch,
        searchQuery = next.messageQuery,
        searchResults = next.messageResults,
        isSearching = next.isSearchingMessages,
    )
    return copy(
        searchState = next,
        conversationListState = mirroredConversationListState,
        chatMessagesState = mirroredChatMessagesState,
    )
}

internal inline fun InboxState.withDirectConversationState(
    transform: (DirectConversationState) -> DirectConversationState,
): InboxState {
    return copy(directConversationState = transform(directConversationState))
}

internal inline fun InboxState.withDmRequestsState(
    transform: (DmRequestsState) -> DmRequestsState,
): InboxState {
    val next = transform(dmRequestsState)
    // showDialog and dialogsState.showDmRequestDialog hold the same flag, kept equal here and in
    // withDialogsState.
    val mirroredDialogsState = dialogsState.copy(
        showDmRequestDialog = next.showDialog,
    )
    return copy(
        dmRequestsState = next,
        dialogsState = mirroredDialogsState,
    )
}

internal inline fun InboxState.withReferralState(
    transform: (ReferralState) -> ReferralState,
): InboxState {
    return copy(referralState = transform(referralState))
}

internal inline fun InboxState.withModerationState(
    transform: (ModerationState) -> ModerationState,
): InboxState {
    return copy(moderationState = transform(moderationState))
}

internal inline fun InboxState.withEditMessageState(
    transform: (EditMessageState) -> EditMessageState,
): InboxState {
    return copy(editMessageState = transform(editMessageState))
}

internal inline fun InboxState.withVoiceState(
    transform: (VoiceRecordingState) -> VoiceRecordingState,
): InboxState {
    return copy(voiceState = transform(voiceState))
}

internal inline fun InboxState.withPresenceState(
    transform: (PresenceState) -> PresenceState,
): InboxState {
    val next = transform(presenceState)
    // Presence changes are pushed back into the chat slice, so readers of either slice see the
    // same typing users and read sequence.
    val mirroredChatMessagesState = chatMessagesState.copy(
        otherParticipantLastReadSeq = next.otherParticipantLastReadSeq,
        typingUsers = next.typingUsers,
    )
    return copy(
        presenceState = next,
        chatMessagesState = mirroredChatMessagesState,
    )
}

internal inline fun InboxState.withDialogsState(
    transform: (DialogsState) -> DialogsState,
): InboxState {
    val next = transform(dialogsState)
    // dialogsState feeds two twins: the DM request flag goes to dmRequestsState and the profile
    // sheet flag goes to profileSheetState.show.
    val mirroredDmRequestsState = dmRequestsState.copy(showDialog = next.showDmRequestDialog)
    val mirroredProfileSheetState = profileSheetState.copy(show = next.showUserProfileSheet)
    return copy(
        dialogsState = next,
        dmRequestsState = mirroredDmRequestsState,
        profileSheetState = mirroredProfileSheetState,
    )
}

internal inline fun InboxState.withProfileSheetState(
    transform: (ProfileSheetState) -> ProfileSheetState,
): InboxState {
    val next = transform(profileSheetState)
    // This is the reverse of the profile sheet half of withDialogsState, keeping
    // showUserProfileSheet equal to show.
    val mirroredDialogsState = dialogsState.copy(showUserProfileSheet = next.show)
    return copy(
        profileSheetState = next,
        dialogsState = mirroredDialogsState,
    )
}

/**
 * From here to the end of the file, each helper replaces only its own slice and mirrors nothing.
 */
internal inline fun InboxState.withOutboxQueueState(
    transform: (OutboxQueueState) -> OutboxQueueState,
): InboxState {
    return copy(outboxQueueState = transform(outboxQueueState))
}

internal inline fun InboxState.withRealtimeUiState(
    transform: (RealtimeUiState) -> RealtimeUiState,
): InboxState {
    return copy(realtimeUiState = transform(realtimeUiState))
}

internal inline fun InboxState.withErrorUiState(
    transform: (ErrorUiState) -> ErrorUiState,
): InboxState {
    return copy(errorUiState = transform(errorUiState))
}

internal inline fun InboxState.withGroupInfoState(
    transform: (GroupInfoState) -> GroupInfoState,
): InboxState = copy(groupInfoState = transform(groupInfoState))

internal inline fun InboxState.withGroupCreateState(
    transform: (GroupCreateState) -> GroupCreateState,
): InboxState = copy(groupCreateState = transform(groupCreateState))

internal inline fun InboxState.withForwardPickerState(
    transform: (ForwardPickerState) -> ForwardPickerState,
): InboxState = copy(forwardPickerState = transform(forwardPickerState))

internal inline fun InboxState.withSharedMediaState(
    transform: (SharedMediaState) -> SharedMediaState,
): InboxState = copy(sharedMediaState = transform(sharedMediaState))

internal inline fun InboxState.withTransferSheetState(
    transform: (TransferSheetState) -> TransferSheetState,
): InboxState = copy(transferSheetState = transform(transferSheetState))

internal inline fun InboxState.withContextState(
    transform: (InboxContextState) -> InboxContextState,
): InboxState = copy(contextState = transform(contextState))
