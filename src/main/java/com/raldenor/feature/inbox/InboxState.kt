package com.raldenor.feature.inbox

/**
 * State of the Inbox screen, split into focused groups.
 *
 * The flat accessors further down this file delegate to the groups
 * (e.g. `state.messages` reads `state.chatMessagesState.messages`).
 */
data class InboxState(
    val conversationListState: ConversationListState = ConversationListState(true),
    val contextState: InboxContextState = InboxContextState(),
    val chatMessagesState: ChatMessagesState = ChatMessagesState(),
    val draftInputState: DraftInputState = DraftInputState(),
    val searchState: SearchState = SearchState(),
    val directConversationState: DirectConversationState = DirectConversationState(),
    val dmRequestsState: DmRequestsState = DmRequestsState(),
    val referralState: ReferralState = ReferralState(),
    val moderationState: ModerationState = ModerationState(),
    val editMessageState: EditMessageState = EditMessageState(),
    val voiceState: VoiceRecordingState = VoiceRecordingState(),
    val presenceState: PresenceState = PresenceState(),
    val dialogsState: DialogsState = DialogsState(),
    val profileSheetState: ProfileSheetState = ProfileSheetState(),
    val outboxQueueState: OutboxQueueState = OutboxQueueState(),
    val realtimeUiState: RealtimeUiState = RealtimeUiState(),
    val errorUiState: ErrorUiState = ErrorUiState(),
    val groupInfoState: GroupInfoState = GroupInfoState(),
    val groupCreateState: GroupCreateState = GroupCreateState(),
    val forwardPickerState: ForwardPickerState = ForwardPickerState(),
    val sharedMediaState: SharedMediaState = SharedMediaState(),
    val transferSheetState: TransferSheetState = TransferSheetState(),
) {

    // ---------- Flat accessors (delegate to groups) ----------

    val isLoadingConversations: Boolean get() = conversationListState.isLoading

    /**
     * Like every flat accessor below, this is a getter with no backing field. It is recomputed on
     * each read and takes no part in equals, hashCode or copy. To change the value, replace the
     * owning group through copy rather than this property.
     */
    val isLoadingMessages: Boolean get() = chatMessagesState.isLoading

    /**
     * Reads the same draftInputState group as isUploadingImage, so one copy of that group can
     * change both flags together.
     */
    val isSending: Boolean get() = draftInputState.isSending

    val isCreatingDirect: Boolean get() = directConversationState.isCreating

    val isUploadingImage: Boolean get() = draftInputState.isUploadingImage

    /**
     * This is the full list as held by the conversation list group. The search box does not narrow
     * it; use filteredConversations for the narrowed list.
     */
    val conversations: List<ConversationUi>
        get() = conversationListState.conversations

    val suggestedDirectUserIds: List<String>
        get() = conversationListState.suggestedDirectUserIds

    val activeFilter: ConversationFilter
        get() = conversationListState.activeFilter

    /**
     * Null means no conversation is selected. The selectedConversation lookup further down matches
     * this id against conversations.
     */
    val selectedConversationId: String?
        get() = chatMessagesState.selectedConversationId

    val messages: List<ChatMessageUi>
        get() = chatMessagesState.messages

    val draftMessage: String
        get() = draftInputState.message

    /**
     * A single URL being typed while showUrlAttachInput is on. It is stored apart from
     * pendingAttachmentUrls, which is a list.
     */
    val draftAttachmentUrl: String
        get() = draftInputState.attachmentUrl

    val showUrlAttachInput: Boolean
        get() = draftInputState.showUrlAttachInput

    val pendingAttachmentUrls: List<String>
        get() = draftInputState.pendingAttachmentUrls

    val outbox: List<OutboxItemUi>
        get() = outboxQueueState.items

    val showCreateDirectDialog: Boolean
        get() = dialogsState.showCreateDirectDialog

    val isSearchingDirectUsers: Boolean get() = searchState.isSearchingDirectUsers

    val directSearchQuery: String
        get() = searchState.directQuery

    val directSearchResults: List<DirectUserSuggestionUi>
        get() = searchState.directResults

    val directTargetUserId: String
        get() = directConversationState.targetUserId

    /**
     * The public name differs from the group field it reads, which is realtimeUiState.connection.
     * The RealtimeState convenience constructor fills that same field.
     */
    val realtimeState: RealtimeState
        get() = realtimeUiState.connection

    val showBlockDialog: Boolean
        get() = dialogsState.showBlockDialog

    val showReportDialog: Boolean
        get() = dialogsState.showReportDialog

    val isMuted: Boolean get() = moderationState.isMuted

    val reportReason: String
        get() = moderationState.reportReason

    /**
     * Null means there is no error message in errorUiState. The String? convenience constructor
     * sets exactly this value.
     */
    val error: String?
        get() = errorUiState.message

    val dmIncomingRequests: List<DmRequestUi>
        get() = dmRequestsState.incomingRequests

    val dmOutgoingRequests: List<DmRequestUi>
        get() = dmRequestsState.outgoingRequests

    val isLoadingDmRequests: Boolean get() = dmRequestsState.isLoading

    val dmRequestTab: DmRequestTab
        get() = dmRequestsState.tab

    val showDmRequestDialog: Boolean
        get() = dmRequestsState.showDialog

    val dmRequestIntroText: String
        get() = dmRequestsState.introText

    val editingMessageId: String?
        get() = editMessageState.editingMessageId

    val editingMessageText: String
        get() = editMessageState.editingMessageText

    val replyToMessage: ChatMessageUi?
        get() = draftInputState.replyToMessage

    val isSearchingMessages: Boolean get() = searchState.isSearchingMessages

    val messageSearchQuery: String
        get() = searchState.messageQuery

    val messageSearchResults: List<ChatMessageUi>
        get() = searchState.messageResults

    val showMessageSearch: Boolean
        get() = searchState.showMessageSearch

    val referralSponsor: ReferralContactUi?
        get() = referralState.sponsor

    val referralContacts: List<ReferralContactUi>
        get() = referralState.contacts

    val isLoadingReferralContacts: Boolean get() = referralState.isLoading

    val typingUsers: Map<String, String>
        get() = presenceState.typingUsers

    val presenceMap: Map<String, PresenceUi>
        get() = presenceState.presenceMap

    /**
     * Comes from presenceState, not from the messages list, so it can change while messages stay
     * the same.
     */
    val otherParticipantLastReadSeq: Long
        get() = presenceState.otherParticipantLastReadSeq

    val otherParticipantLastDeliveredSeq: Long
        get() = presenceState.otherParticipantLastDeliveredSeq

    val conversationSearchQuery: String
        get() = searchState.conversationQuery

    val showConversationSearch: Boolean
        get() = searchState.showConversationSearch

    val showGlobalSearch: Boolean
        get() = searchState.showGlobalSearch

    val globalSearchQuery: String
        get() = searchState.globalQuery

    val globalSearchResults: List<GlobalSearchResultUi>
        get() = searchState.globalResults

    val isSearchingGlobal: Boolean get() = searchState.isSearchingGlobal

    /**
     * Recording flag, elapsed duration and error all come from one voiceState group, so replacing
     * that group updates all three at once.
     */
    val isRecordingVoice: Boolean get() = voiceState.isRecording
    val voiceRecordingDurationMs: Long get() = voiceState.durationMs
    val voiceRecordingError: String? get() = voiceState.error

    /**
     * The visibility flag and the nullable user are stored separately. A true flag therefore does
     * not by itself guarantee a non-null profileSheetUser.
     */
    val showUserProfileSheet: Boolean get() = profileSheetState.show
    val profileSheetUser: ProfileSheetUser? get() = profileSheetState.user

    // Group info / group creation
    val showGroupInfoSheet: Boolean get() = groupInfoState.show
    /**
     * Group creation reads groupCreateState. The add-member fields below read groupInfoState, the
     * same group that backs the group info sheet flag.
     */
    val showCreateGroupDialog: Boolean get() = groupCreateState.show
    val groupCreateName: String get() = groupCreateState.groupName
    val isCreatingGroup: Boolean get() = groupCreateState.isCreating
    val showAddGroupMemberDialog: Boolean get() = groupInfoState.showAddMemberDialog
    val groupAddMemberUserId: String get() = groupInfoState.addMemberUserId
    val isAddingGroupMember: Boolean get() = groupInfoState.isAddingMember

    // Send cooldown / mute duration
    val sendCooldownUntilMillis: Long? get() = draftInputState.sendCooldownUntilMillis
    /**
     * The mute target is its own field, independent of selectedConversationId, so the sheet may
     * refer to a conversation other than the open one.
     */
    val showMuteDurationSheet: Boolean get() = dialogsState.showMuteDurationSheet
    val muteTargetConversationId: String? get() = dialogsState.muteTargetConversationId

    // Shared media sheet is shown while a conversation is set
    val showSharedMediaSheet: Boolean get() = sharedMediaState.conversationId != null

    // Scroll-back pagination
    val messagesCursor: String? get() = chatMessagesState.messagesCursor
    /**
     * This works with messagesCursor for scroll-back paging. It is separate from
     * isLoadingMessages, so loading older pages and the initial load have distinct flags.
     */
    val hasMoreMessages: Boolean get() = chatMessagesState.hasMoreMessages
    val isLoadingMoreMessages: Boolean get() = chatMessagesState.isLoadingMoreMessages

    // Derived flat accessors
    val selectedConversation: ConversationUi?
        get() = conversationListState.conversations.firstOrNull { it.id == chatMessagesState.selectedConversationId }

    /**
     * A blank query, for example "  ", returns the unfiltered list. Otherwise a conversation is
     * kept when its title, other participant username or display name contains the query, ignoring
     * case. For example, "ann" keeps a title "Planning". A null username or display name gives
     * null from the safe call, and null == true is false, so it counts as no match.
     */
    val filteredConversations: List<ConversationUi>
        get() {
            val query = searchState.conversationQuery
            return if (query.isBlank()) {
                conversationListState.conversations
            } else {
                conversationListState.conversations.filter { conv ->
                    conv.title.contains(query, ignoreCase = true) ||
                        conv.otherParticipantUsername?.contains(query, ignoreCase = true) == true ||
                        conv.otherParticipantDisplayName?.contains(query, ignoreCase = true) == true
                }
            }
        }

    // ---------- Convenience constructors setting a single group ----------

    constructor(outbox: List<OutboxItemUi>) : this(
        outboxQueueState = OutboxQueueState(items = outbox),
    )

    /**
     * As with the other convenience constructors, only this one group is set and every other group
     * keeps its default from the primary constructor.
     */
    constructor(realtimeState: RealtimeState) : this(
        realtimeUiState = RealtimeUiState(connection = realtimeState),
    )

    /**
     * The parameter is String?, so a bare null argument can only resolve to this constructor,
     * since the other two take non-null types. It builds a state whose only non-default group
     * holds that error message.
     */
    constructor(error: String?) : this(
        errorUiState = ErrorUiState(message = error),
    )
}
