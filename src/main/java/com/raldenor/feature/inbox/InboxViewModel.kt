package com.raldenor.feature.inbox

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.messaging.ActiveConversationTracker
import com.raldenor.core.common.messaging.MutedConversationCache
import com.raldenor.core.common.messaging.NotificationCanceller
import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.network.api.ContextApi
import com.raldenor.core.network.api.TransferApi
import com.raldenor.core.network.api.WalletApi
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.feature.inbox.usecase.MediaUseCase
import com.raldenor.feature.inbox.usecase.SendMessageUseCase
import com.raldenor.shared.messaging.outbox.OutboxRepository
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.MessagingWsActions
import com.raldenor.shared.messaging.transport.WsServerEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Inbox screen model. The work is split over delegates that share [_state]; this class wires
 * them, owns the realtime subscriptions and dispatches [InboxIntent]s. Intents that only flip a
 * dialog or copy a value into the state are handled here directly.
 */
@HiltViewModel
class InboxViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    private val messagingWsActions: MessagingWsActions,
    private val messagingEventSource: MessagingEventSource,
    private val messagingWsClient: MessagingWebSocketClient,
    private val securityPreferences: SecurityPreferences,
    private val activeConversationTracker: ActiveConversationTracker,
    private val mutedConversationCache: MutedConversationCache,
    private val notificationCanceller: NotificationCanceller,
    private val sendMessageUseCase: SendMessageUseCase,
    private val mediaUseCase: MediaUseCase,
    internal val conversationUseCase: ConversationUseCase,
    private val outboxRepository: OutboxRepository,
    private val transferApi: TransferApi,
    private val walletApi: WalletApi,
    private val contextApi: ContextApi,
    private val funnelTracker: MessengerFunnelTracker,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    internal val _state = MutableStateFlow(InboxState())
    val state: StateFlow<InboxState> = _state.asStateFlow()

    /** The signed-in user's id, or null while signed out. */
    val currentMessengerId: String?
        get() = securityPreferences.getUserId()

    private val currentUserId: String get() = currentMessengerId.orEmpty()
    private val tombstoneFallback: String get() = appContext.getString(R.string.inbox_message_deleted)

    private var syncJob: Job? = null
    private var groupSearchJob: Job? = null
    private var lastSyncEventId: Long? = null

    // ── Delegates ──

    internal val searchPresenceDelegate = InboxSearchPresenceDelegate(
        scope = viewModelScope,
        state = _state,
        conversationUseCase = conversationUseCase,
        messagingWsActions = messagingWsActions,
        tombstoneFallback = tombstoneFallback,
        currentUserIdProvider = { currentUserId },
    )

    internal val dmRequestDelegate: InboxDmRequestDelegate = InboxDmRequestDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        conversationUseCase = conversationUseCase,
        onReloadConversations = { filter -> loadConversations(filter) },
        onSelectConversation = { id -> selectConversation(id) },
    )

    private val conversationDelegate = InboxConversationDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        conversationUseCase = conversationUseCase,
        mutedConversationCache = mutedConversationCache,
        activeConversationTracker = activeConversationTracker,
        notificationCanceller = notificationCanceller,
        messagingWsActions = messagingWsActions,
        tombstoneFallback = tombstoneFallback,
        currentUserIdProvider = { currentUserId },
        onLoadDmRequests = { dmRequestDelegate.loadDmRequests() },
        onFetchPresenceForConversations = { searchPresenceDelegate.fetchPresenceForConversations(it) },
        onFetchPresenceForActiveChat = { searchPresenceDelegate.fetchPresenceForActiveChat(it) },
    )

    private val directConversationDelegate = InboxDirectConversationDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        conversationUseCase = conversationUseCase,
        onLoadReferralContacts = { dmRequestDelegate.loadReferralContacts() },
        onLoadConversations = { filter -> loadConversations(filter) },
        onSelectConversation = { id -> selectConversation(id) },
    )

    private val groupDelegate = InboxGroupDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        conversationUseCase = conversationUseCase,
        onLoadConversations = { filter -> loadConversations(filter) },
        onSelectConversation = { id -> selectConversation(id) },
    )

    private val abuseDelegate = InboxAbuseDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        conversationUseCase = conversationUseCase,
        mutedConversationCache = mutedConversationCache,
        onReloadConversations = { filter -> loadConversations(filter) },
    )

    internal val messageSendDelegate: InboxMessageSendDelegate = InboxMessageSendDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        sendMessageUseCase = sendMessageUseCase,
        conversationUseCase = conversationUseCase,
        outboxRepository = outboxRepository,
        tombstoneFallback = tombstoneFallback,
        funnelTracker = funnelTracker,
        onStopTypingForConversation = { id -> searchPresenceDelegate.stopTypingForConversation(id) },
        onDebouncedSync = { debouncedSync() },
        onSyncSelectedConversation = { syncSelectedConversation() },
    )

    internal val chatActionsDelegate = InboxChatActionsDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        sendMessageUseCase = sendMessageUseCase,
        conversationUseCase = conversationUseCase,
        onEnqueueOutboxCommand = { item -> messageSendDelegate.enqueueOutboxCommand(item) },
        tombstoneFallback = tombstoneFallback,
    )

    private val draftMediaDelegate = InboxDraftMediaDelegate(
        scope = viewModelScope,
        state = _state,
        mediaUseCase = mediaUseCase,
    )

    private val voiceDelegate = InboxVoiceDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        mediaUseCase = mediaUseCase,
        onSyncSelectedConversation = { syncSelectedConversation() },
    )

    private val transferDelegate = InboxTransferDelegate(
        scope = viewModelScope,
        state = _state,
        appContext = appContext,
        transferApi = transferApi,
        walletApi = walletApi,
        transferKey = IntentIdempotencyKey(savedStateHandle, TRANSFER_KEY_SLOT),
    )

    init {
        NetworkStatusHolder.attach(appContext)
        viewModelScope.launch {
            messagingEventSource.connectionStateFlow.collect(InboxRealtimeConnectionCollector(this@InboxViewModel))
        }
        viewModelScope.launch {
            messagingEventSource.serverEvents.collect(RealtimeEventCollector(this@InboxViewModel))
        }
        messagingWsClient.connect()
        viewModelScope.launch { messageSendDelegate.restoreOutboxIfNeeded() }
        loadConversations(_state.value.conversationListState.activeFilter)
        loadInboxContext()
    }

    // ── Intents ──

    fun onIntent(intent: InboxIntent) {
        when (intent) {
            // Conversation list / selection
            InboxIntent.LoadConversations -> loadConversations(_state.value.conversationListState.activeFilter)
            is InboxIntent.SelectConversation -> selectConversation(intent.conversationId)
            InboxIntent.BackToConversations -> backToConversations()
            InboxIntent.RefreshCurrent -> conversationDelegate.refreshCurrent()
            is InboxIntent.ChangeFilter -> conversationDelegate.changeFilter(intent.filter)
            is InboxIntent.ChangeDmRequestTab -> _state.update { it.withDmRequestsState { dm -> dm.copy(tab = intent.tab) } }
            is InboxIntent.ChangeSharedMediaTab -> _state.update { it.withSharedMediaState { media -> media.copy(tab = intent.tab) } }
            InboxIntent.ToggleConversationSearch -> searchPresenceDelegate.toggleConversationSearch()
            is InboxIntent.ConversationSearchQueryChanged -> searchPresenceDelegate.conversationSearchQueryChanged(intent.value)

            // Direct conversation creation
            InboxIntent.OpenCreateDirectDialog -> directConversationDelegate.openCreateDirectDialog()
            InboxIntent.CloseCreateDirectDialog -> directConversationDelegate.closeCreateDirectDialog()
            InboxIntent.LoadReferralContacts -> dmRequestDelegate.loadReferralContacts()
            is InboxIntent.PickDirectUser -> directConversationDelegate.pickDirectUser(intent.user)
            InboxIntent.ClearDirectTargetSelection -> directConversationDelegate.clearSelectedDirectTarget()
            is InboxIntent.DirectTargetChanged -> directConversationDelegate.selectDirectTarget(intent.value)
            is InboxIntent.DirectSearchQueryChanged -> directConversationDelegate.updateDirectSearchQuery(intent.value)
            InboxIntent.CreateDirectConversation -> directConversationDelegate.createDirectConversation()

            // Group creation
            InboxIntent.OpenCreateGroupDialog -> _state.update { it.withGroupCreateState { GroupCreateState(show = true) } }
            InboxIntent.CloseCreateGroupDialog -> {
                groupSearchJob?.cancel()
                _state.update { it.withGroupCreateState { GroupCreateState() } }
            }
            InboxIntent.GroupNextStep -> _state.update { it.withGroupCreateState { g -> g.copy(step = (g.step + 1).coerceAtMost(GROUP_STEPS)) } }
            InboxIntent.GroupPrevStep -> _state.update { it.withGroupCreateState { g -> g.copy(step = (g.step - 1).coerceAtLeast(1)) } }
            is InboxIntent.GroupCreateNameChanged -> _state.update { it.withGroupCreateState { g -> g.copy(groupName = intent.value) } }
            is InboxIntent.GroupParticipantQueryChanged -> searchGroupParticipants(intent.value)
            is InboxIntent.GroupToggleParticipant -> _state.update {
                it.withGroupCreateState { g ->
                    val selected = g.selectedParticipants
                    g.copy(
                        selectedParticipants = if (selected.any { p -> p.id == intent.user.id }) {
                            selected.filterNot { p -> p.id == intent.user.id }
                        } else {
                            selected + intent.user
                        },
                    )
                }
            }
            InboxIntent.CreateGroup -> groupDelegate.createGroup()

            // DM requests
            is InboxIntent.StartDmWithUser -> dmRequestDelegate.startDmWithUser(intent.userId)
            InboxIntent.LoadDmRequests -> dmRequestDelegate.loadDmRequests()
            InboxIntent.ShowDmRequestDialog -> _state.update { it.withDmRequestsState { dm -> dm.copy(showDialog = true) } }
            InboxIntent.DismissDmRequestDialog -> _state.update { it.withDmRequestsState { dm -> dm.copy(showDialog = false, introText = "") } }
            is InboxIntent.DmRequestIntroChanged -> _state.update { it.withDmRequestsState { dm -> dm.copy(introText = intent.value) } }
            is InboxIntent.CreateDmRequest -> dmRequestDelegate.createDmRequest(intent.toUserId, intent.introText)
            is InboxIntent.AcceptDmRequest -> dmRequestDelegate.acceptDmRequest(intent.requestId)
            is InboxIntent.RejectDmRequest -> dmRequestDelegate.rejectDmRequest(intent.requestId)
            is InboxIntent.CancelDmRequest -> dmRequestDelegate.cancelDmRequest(intent.requestId)

            // Profile sheet / moderation
            is InboxIntent.OpenUserProfile -> openUserProfile(intent.userId)
            InboxIntent.DismissUserProfile -> _state.update { it.withProfileSheetState { ProfileSheetState() } }
            InboxIntent.ShowBlockDialog -> _state.update { it.withDialogsState { d -> d.copy(showBlockDialog = true) } }
            InboxIntent.DismissBlockDialog -> _state.update { it.withDialogsState { d -> d.copy(showBlockDialog = false) } }
            is InboxIntent.BlockUser -> abuseDelegate.blockUser(intent.userId)
            is InboxIntent.UnblockUser -> abuseDelegate.unblockUser(intent.userId)
            InboxIntent.ShowReportDialog -> _state.update { it.withDialogsState { d -> d.copy(showReportDialog = true) } }
            InboxIntent.DismissReportDialog -> _state.update {
                it.withDialogsState { d -> d.copy(showReportDialog = false) }
                    .withModerationState { m -> m.copy(reportReason = "") }
            }
            is InboxIntent.ReportReasonChanged -> _state.update { it.withModerationState { m -> m.copy(reportReason = intent.value) } }
            is InboxIntent.ReportConversation -> abuseDelegate.reportConversation(intent.conversationId, intent.reason)

            // Forwarding
            is InboxIntent.ForwardMessage -> _state.update { it.withForwardPickerState { ForwardPickerState(show = true, message = intent.message) } }
            is InboxIntent.ConfirmForward -> confirmForward(intent.targetConversationId)
            InboxIntent.DismissForwardPicker -> _state.update { it.withForwardPickerState { ForwardPickerState() } }

            // Read state / search
            is InboxIntent.MarkConversationRead -> markConversationRead(intent.conversationId)
            is InboxIntent.SearchMessages -> searchPresenceDelegate.searchMessages(intent.conversationId)
            InboxIntent.ResetNewMessagesCounter -> _state.update { it.withChatMessagesState { c -> c.copy(newMessagesWhileScrolledUp = 0) } }
            is InboxIntent.FetchTransferFeePreview -> transferDelegate.fetchFeePreview(intent.assetTicker, intent.amountRaw)
            InboxIntent.ToggleGlobalSearch -> searchPresenceDelegate.toggleGlobalSearch()
            is InboxIntent.GlobalSearchQueryChanged -> searchPresenceDelegate.globalSearchQueryChanged(intent.value)
            InboxIntent.ExecuteGlobalSearch -> searchPresenceDelegate.executeGlobalSearch()
            InboxIntent.ToggleMessageSearch -> searchPresenceDelegate.toggleMessageSearch()
            is InboxIntent.MessageSearchQueryChanged -> searchPresenceDelegate.messageSearchQueryChanged(intent.value)

            // Realtime
            InboxIntent.ReconnectRealtime -> messagingWsClient.forceReconnect()

            // Draft / attachments / voice
            is InboxIntent.DraftChanged -> {
                _state.update { it.withDraftInputState { d -> d.copy(message = intent.value) } }
                searchPresenceDelegate.onDraftChanged(intent.value)
            }
            is InboxIntent.DraftAttachmentUrlChanged -> _state.update { it.withDraftInputState { d -> d.copy(attachmentUrl = intent.value) } }
            InboxIntent.ToggleUrlAttachInput -> _state.update { it.withDraftInputState { d -> d.copy(showUrlAttachInput = !d.showUrlAttachInput) } }
            InboxIntent.AddDraftAttachment -> draftMediaDelegate.addDraftAttachment()
            is InboxIntent.RemoveDraftAttachment -> _state.update {
                it.withDraftInputState { d -> d.copy(pendingAttachmentUrls = d.pendingAttachmentUrls - intent.url) }
            }
            is InboxIntent.AttachFile -> draftMediaDelegate.uploadFile(intent.uri)
            is InboxIntent.AttachImage -> draftMediaDelegate.uploadImage(intent.uri)
            InboxIntent.StartVoiceRecording -> voiceDelegate.startVoiceRecording()
            InboxIntent.StopVoiceRecording -> voiceDelegate.stopVoiceRecording()
            InboxIntent.CancelVoiceRecording -> voiceDelegate.cancelVoiceRecording()
            InboxIntent.ClearVoiceRecordingError -> _state.update { it.withVoiceState { v -> v.copy(error = null) } }
            InboxIntent.SendDraft -> messageSendDelegate.sendDraft()
            InboxIntent.RetryOutbox -> flushOutbox()
            InboxIntent.LoadOlderMessages -> conversationDelegate.loadOlderMessages()

            // Groups
            is InboxIntent.AddGroupMember -> groupDelegate.addGroupMember(intent.conversationId)
            is InboxIntent.GroupAddMemberUserIdChanged -> _state.update { it.withGroupInfoState { g -> g.copy(addMemberUserId = intent.value) } }
            InboxIntent.ShowAddGroupMemberDialog -> _state.update { it.withGroupInfoState { g -> g.copy(showAddMemberDialog = true) } }
            InboxIntent.DismissAddGroupMemberDialog -> _state.update {
                it.withGroupInfoState { g -> g.copy(showAddMemberDialog = false, addMemberUserId = "") }
            }
            InboxIntent.ShowGroupInfoSheet -> _state.update { it.withGroupInfoState { g -> g.copy(show = true) } }
            InboxIntent.DismissGroupInfoSheet -> _state.update { it.withGroupInfoState { g -> g.copy(show = false, showAddMemberDialog = false) } }

            // Conversation actions
            is InboxIntent.ArchiveConversation -> abuseDelegate.archiveConversation(intent.conversationId)
            is InboxIntent.UnarchiveConversation -> abuseDelegate.unarchiveConversation(intent.conversationId)
            is InboxIntent.DeleteConversation -> groupDelegate.deleteConversation(intent.conversationId)
            is InboxIntent.MarkConversationUnread -> markConversationUnread(intent.conversationId)
            is InboxIntent.LeaveGroup -> groupDelegate.leaveGroup(intent.conversationId)
            is InboxIntent.ToggleMute -> abuseDelegate.toggleMute(intent.conversationId, intent.muted)
            is InboxIntent.PinConversation -> abuseDelegate.togglePin(intent.conversationId, intent.pinned)
            is InboxIntent.ShowConversationActionsSheet -> _state.update {
                it.withDialogsState { d -> d.copy(showConversationActionsSheet = true, conversationActionsTargetId = intent.conversationId) }
            }
            InboxIntent.HideConversationActionsSheet -> _state.update {
                it.withDialogsState { d -> d.copy(showConversationActionsSheet = false, conversationActionsTargetId = null) }
            }
            is InboxIntent.ShowMuteDurationSheet -> _state.update {
                it.withDialogsState { d ->
                    d.copy(
                        showMuteDurationSheet = true,
                        muteTargetConversationId = intent.conversationId,
                        showConversationActionsSheet = false,
                    )
                }
            }
            InboxIntent.HideMuteDurationSheet -> _state.update {
                it.withDialogsState { d -> d.copy(showMuteDurationSheet = false, muteTargetConversationId = null) }
            }
            is InboxIntent.MuteWithDuration -> {
                _state.update { it.withDialogsState { d -> d.copy(showMuteDurationSheet = false, muteTargetConversationId = null) } }
                abuseDelegate.toggleMuteWithDuration(intent.conversationId, intent.duration)
            }

            // Reply / edit / delete / reactions
            is InboxIntent.SetReplyTo -> _state.update { it.withDraftInputState { d -> d.copy(replyToMessage = intent.message) } }
            InboxIntent.ClearReplyTo -> _state.update { it.withDraftInputState { d -> d.copy(replyToMessage = null) } }
            is InboxIntent.StartEditMessage -> _state.update {
                it.withEditMessageState { EditMessageState(editingMessageId = intent.message.id, editingMessageText = intent.message.text) }
                    .withDraftInputState { d -> d.copy(replyToMessage = null) }
            }
            is InboxIntent.EditMessageTextChanged -> _state.update { it.withEditMessageState { e -> e.copy(editingMessageText = intent.value) } }
            is InboxIntent.ConfirmEditMessage -> chatActionsDelegate.confirmEditMessage(intent.conversationId, intent.messageId)
            InboxIntent.CancelEditMessage -> _state.update { it.withEditMessageState { EditMessageState() } }
            is InboxIntent.DeleteMessage -> chatActionsDelegate.deleteMessage(intent.conversationId, intent.messageId)
            is InboxIntent.AddReaction -> chatActionsDelegate.addReaction(intent.conversationId, intent.messageId, intent.emoji)
            is InboxIntent.RemoveReaction -> chatActionsDelegate.removeReaction(intent.conversationId, intent.messageId, intent.emoji)

            // Transfers
            InboxIntent.OpenTransferSheet -> transferDelegate.openTransferSheet()
            is InboxIntent.SendTransfer -> transferDelegate.sendTransfer(
                conversationId = intent.conversationId,
                recipientUserId = intent.recipientUserId,
                assetTicker = intent.assetTicker,
                amountRaw = intent.amountRaw,
            )
            InboxIntent.DismissTransferSheet -> transferDelegate.dismissTransferSheet()

            // Shared media
            is InboxIntent.OpenSharedMedia -> openSharedMedia(intent.conversationId)
            InboxIntent.CloseSharedMedia -> _state.update { it.withSharedMediaState { SharedMediaState() } }

            InboxIntent.ClearError -> showErrorMessage(null)
        }
    }

    // ── Called by collectors and the screen ──

    /** Re-reads the open conversation (messages and events after the newest known seq). */
    fun syncSelectedConversation() {
        val conversationId = _state.value.chatMessagesState.selectedConversationId ?: return
        syncJob?.cancel()
        syncJob = viewModelScope.launch { syncConversation(conversationId) }
    }

    /** Coalesces bursts of realtime events into one sync of the open conversation. */
    internal fun debouncedSync() {
        val conversationId = _state.value.chatMessagesState.selectedConversationId ?: return
        syncJob?.cancel()
        syncJob = viewModelScope.launch {
            delay(SYNC_DEBOUNCE_MS)
            syncConversation(conversationId)
        }
    }

    fun flushOutbox() {
        messageSendDelegate.flushOutbox()
    }

    /**
     * Applies an event for a conversation that is not open to the list: a new message moves the
     * row to the top and bumps its unread count; an unknown conversation reloads the list.
     */
    internal fun updateConversationListFromEvent(event: WsServerEvent) {
        if (event.event != "message.created") return
        val conversationId = event.conversationId ?: return
        val list = _state.value.conversationListState
        if (list.conversations.none { it.id == conversationId }) {
            if (list.activeFilter != ConversationFilter.REQUESTS) loadConversations(list.activeFilter)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val payload = event.payload["payload"] as? Map<String, Any?> ?: event.payload
        val senderId = payload["sender_id"]?.toString()
        val text = payload["text_content"]?.toString()?.takeIf { it.isNotBlank() }
        val timestamp = payload["created_at"]?.toString()
        _state.update {
            it.withConversationListState { l ->
                l.copy(
                    conversations = InboxWsDeltaReducer.updateConversationFromNewMessage(
                        conversations = l.conversations,
                        conversationId = conversationId,
                        selectedConversationId = it.chatMessagesState.selectedConversationId,
                        timestamp = timestamp,
                        lastMessageText = text,
                        lastMessageIsOwn = senderId != null && senderId == currentUserId,
                    ),
                )
            }
        }
    }

    /** The screen left composition: the conversation is no longer shown. */
    fun onScreenDestroyed() {
        activeConversationTracker.clear()
        _state.value.chatMessagesState.selectedConversationId?.let { searchPresenceDelegate.stopTypingForConversation(it) }
    }

    /** The screen shows [conversationId] again (e.g. after returning to it). */
    fun reActivateConversation(conversationId: String) {
        activeConversationTracker.setActive(conversationId)
        notificationCanceller.cancelConversationNotifications(conversationId)
    }

    /** Sets (or with null clears) the error text shown by the screen. */
    fun showErrorMessage(message: String?) {
        _state.update { it.withErrorUiState { e -> e.copy(message = message) } }
    }

    /** Drops the current error text without showing anything else. */
    fun suppressErrorMessage() {
        showErrorMessage(null)
    }

    override fun onCleared() {
        searchPresenceDelegate.onCleared()
        chatActionsDelegate.onCleared()
        directConversationDelegate.onCleared()
        voiceDelegate.onCleared()
        activeConversationTracker.clear()
        messagingWsActions.leaveConversation()
        super.onCleared()
    }

    // ── Internals ──

    private fun loadConversations(filter: ConversationFilter) {
        if (filter == ConversationFilter.REQUESTS) {
            dmRequestDelegate.loadDmRequests()
        } else {
            conversationDelegate.loadConversations(filter)
        }
    }

    private fun selectConversation(conversationId: String) {
        val previous = _state.value.chatMessagesState.selectedConversationId
        if (previous != null && previous != conversationId) {
            searchPresenceDelegate.stopTypingForConversation(previous)
        }
        searchPresenceDelegate.clearRemoteTyping()
        lastSyncEventId = null
        _state.update {
            it.withEditMessageState { EditMessageState() }
                .withDraftInputState { d -> d.copy(replyToMessage = null) }
                .withSearchState { s -> s.copy(showMessageSearch = false, messageQuery = "", messageResults = emptyList()) }
                .withModerationState { m ->
                    m.copy(isMuted = it.conversationListState.conversations.firstOrNull { c -> c.id == conversationId }?.isMuted ?: false)
                }
        }
        conversationDelegate.selectConversation(conversationId)
    }

    private fun backToConversations() {
        val conversationId = _state.value.chatMessagesState.selectedConversationId
        conversationId?.let { searchPresenceDelegate.stopTypingForConversation(it) }
        syncJob?.cancel()
        searchPresenceDelegate.clearRemoteTyping()
        activeConversationTracker.clear()
        messagingWsActions.leaveConversation()
        lastSyncEventId = null
        _state.update {
            it.withChatMessagesState { ChatMessagesState() }
                .withEditMessageState { EditMessageState() }
                .withDraftInputState { d -> d.copy(replyToMessage = null) }
                .withGroupInfoState { GroupInfoState() }
                .withSharedMediaState { SharedMediaState() }
                .withPresenceState { p -> p.copy(otherParticipantLastReadSeq = 0L, otherParticipantLastDeliveredSeq = 0L) }
        }
        // The list may have changed while the conversation was open (unread counts, order).
        loadConversations(_state.value.conversationListState.activeFilter)
    }

    private suspend fun syncConversation(conversationId: String) {
        val chat = _state.value.chatMessagesState
        if (chat.selectedConversationId != conversationId) return
        val afterSeq = chat.messages.maxOfOrNull { it.seq } ?: 0L
        conversationUseCase.syncMessages(conversationId, afterSeq, lastSyncEventId)
            .onSuccess { response ->
                if (_state.value.chatMessagesState.selectedConversationId != conversationId) return@onSuccess
                response.nextEventId?.let { lastSyncEventId = it }
                val incoming = response.messages.map { dto ->
                    conversationUseCase.markOwn(InboxMappers.toUi(dto, tombstoneFallback), currentUserId)
                }
                _state.update { s ->
                    s.withChatMessagesState { c ->
                        val merged = (c.messages.filterNot { m -> incoming.any { n -> n.id == m.id } } + incoming)
                            .sortedBy { m -> m.seq }
                        val reduced = InboxSyncEventReducer.reduce(
                            messages = merged,
                            events = response.events.orEmpty(),
                            formatDateTime = InboxMappers::formatDateTime,
                            tombstoneFallback = tombstoneFallback,
                        )
                        c.copy(
                            messages = InboxMappers.applyDeliveryStatus(
                                reduced,
                                s.presenceState.otherParticipantLastReadSeq,
                                s.presenceState.otherParticipantLastDeliveredSeq,
                            ),
                        )
                    }
                }
                val lastSeq = _state.value.chatMessagesState.messages.maxOfOrNull { it.seq } ?: 0L
                if (lastSeq > afterSeq) messagingWsActions.sendReadReceipt(conversationId, lastSeq)
            }
            .onFailure { e -> Logger.w("Inbox sync failed for $conversationId: ${e.message}") }
    }

    private fun openUserProfile(userId: String) {
        val state = _state.value
        val conversation = state.conversationListState.conversations.firstOrNull {
            it.type == "direct" && it.participantUserIds.firstOrNull() == userId
        }
        val message = state.chatMessagesState.messages.lastOrNull { it.senderId == userId }
        val user = ProfileSheetUser(
            userId = userId,
            username = conversation?.otherParticipantUsername ?: message?.senderUsername,
            displayName = conversation?.otherParticipantDisplayName ?: message?.senderDisplayName,
            avatarUrl = conversation?.avatarUrl ?: message?.senderAvatarUrl,
            level = conversation?.otherParticipantLevel ?: message?.senderLevel,
        )
        _state.update { it.withProfileSheetState { ProfileSheetState(show = true, user = user) } }
        viewModelScope.launch {
            val presence = conversationUseCase.fetchPresence(listOf(userId))
            if (presence.isNotEmpty()) {
                _state.update { it.withPresenceState { p -> p.copy(presenceMap = p.presenceMap + presence) } }
            }
        }
    }

    private fun confirmForward(targetConversationId: String) {
        val message = _state.value.forwardPickerState.message ?: return
        _state.update { it.withForwardPickerState { ForwardPickerState() } }
        viewModelScope.launch {
            sendMessageUseCase.forwardMessage(
                conversationId = targetConversationId,
                originalMessage = message,
                clientMessageId = sendMessageUseCase.generateClientMessageId(),
            ).onSuccess {
                if (targetConversationId == _state.value.chatMessagesState.selectedConversationId) {
                    syncSelectedConversation()
                }
            }.onFailure { e ->
                showErrorMessage(e.message ?: appContext.getString(R.string.inbox_error_send_message))
            }
        }
    }

    private fun markConversationRead(conversationId: String) {
        _state.update {
            it.withConversationListState { l ->
                l.copy(conversations = l.conversations.map { c -> if (c.id == conversationId) c.copy(unreadCount = 0L) else c })
            }
        }
        viewModelScope.launch {
            conversationUseCase.markConversationReadToLatest(conversationId)
                .onFailure { e -> Logger.w("Inbox mark read failed: ${e.message}") }
        }
    }

    private fun markConversationUnread(conversationId: String) {
        viewModelScope.launch {
            conversationUseCase.markConversationUnread(conversationId)
                .onSuccess {
                    _state.update {
                        it.withConversationListState { l ->
                            l.copy(
                                conversations = l.conversations.map { c ->
                                    if (c.id == conversationId) c.copy(unreadCount = c.unreadCount.coerceAtLeast(1L)) else c
                                },
                            )
                        }.withDialogsState { d -> d.copy(showConversationActionsSheet = false, conversationActionsTargetId = null) }
                    }
                }
                .onFailure { e -> showErrorMessage(e.message) }
        }
    }

    private fun searchGroupParticipants(query: String) {
        _state.update { it.withGroupCreateState { g -> g.copy(participantQuery = query) } }
        groupSearchJob?.cancel()
        if (query.isBlank()) {
            _state.update { it.withGroupCreateState { g -> g.copy(participantResults = emptyList(), isSearchingParticipants = false) } }
            return
        }
        groupSearchJob = viewModelScope.launch {
            delay(GROUP_SEARCH_DEBOUNCE_MS)
            _state.update { it.withGroupCreateState { g -> g.copy(isSearchingParticipants = true) } }
            val users = conversationUseCase.searchUsers(query).filter { it.id != currentUserId }
            _state.update { it.withGroupCreateState { g -> g.copy(participantResults = users, isSearchingParticipants = false) } }
        }
    }

    private fun openSharedMedia(conversationId: String) {
        _state.update { it.withSharedMediaState { SharedMediaState(conversationId = conversationId, isLoading = true) } }
        viewModelScope.launch {
            conversationUseCase.loadSharedMedia(conversationId)
                .onSuccess { result ->
                    _state.update {
                        it.withSharedMediaState { m ->
                            if (m.conversationId != conversationId) {
                                m
                            } else {
                                m.copy(mediaItems = result.media, fileItems = result.files, linkItems = result.links, isLoading = false)
                            }
                        }
                    }
                }
                .onFailure { e ->
                    _state.update { it.withSharedMediaState { m -> m.copy(isLoading = false) } }
                    showErrorMessage(e.message)
                }
        }
    }

    private fun loadInboxContext() {
        viewModelScope.launch {
            _state.update { it.withContextState { c -> c.copy(isLoading = true) } }
            try {
                val response = contextApi.getInboxContext()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    _state.update { it.withContextState { body.toInboxContextState() } }
                } else {
                    _state.update { it.withContextState { c -> c.copy(isLoading = false) } }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update { it.withContextState { c -> c.copy(isLoading = false, isOffline = true) } }
            }
        }
    }

    private companion object {
        const val TRANSFER_KEY_SLOT = "inbox_chat_transfer"
        const val SYNC_DEBOUNCE_MS = 300L
        const val GROUP_SEARCH_DEBOUNCE_MS = 300L
        const val GROUP_STEPS = 2
    }
}
