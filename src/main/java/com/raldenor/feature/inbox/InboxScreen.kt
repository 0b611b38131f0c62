/*
 * Renders the inbox as one composable driven by a single InboxViewModel state snapshot, which is
 * split into per-feature sub-states and handed to child sections, while every user action goes
 * back to the view model as an InboxIntent through onIntent. Width picks the layout: at 600dp or
 * wider a conversation list and a chat pane sit side by side, otherwise one view is chosen from
 * loading, global search, list or chat. Keyed effects apply the entry arguments (DM target,
 * filter, conversation id), keep the shared list scrolled and report screen disposal. Picker and
 * permission launchers turn their results into intents, and an error banner and the dialogs are
 * drawn over whichever layout is shown.
 */
package com.raldenor.feature.inbox

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * startDmUserId, initialFilter and initialConversationId are each applied by an effect keyed on
 * that argument, so they act again only when the caller passes a new value, not on every
 * recomposition; the two nullable callbacks are passed to the list section unchanged.
 */
@Composable
fun InboxScreen(
    onBackClick: () -> Unit,
    showRootBackButton: Boolean = true,
    initialFilter: ConversationFilter = ConversationFilter.ALL,
    initialConversationId: String? = null,
    startDmUserId: String? = null,
    onOpenSupport: (() -> Unit)? = null,
    onNavigateToDirectory: (() -> Unit)? = null,
    viewModel: InboxViewModel = hiltViewModel()
) {
    // Every local below reads from this one snapshot, so all child sections in a recomposition see
    // a consistent state; collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val conversationState = state.conversationListState
    val dmState = state.dmRequestsState
    val presenceState = state.presenceState
    val chatState = state.chatMessagesState
    val inputState = state.draftInputState
    val voiceState = state.voiceState
    val queueState = state.outboxQueueState
    val searchState = state.searchState
    val directState = state.directConversationState
    val referralState = state.referralState
    val editState = state.editMessageState
    val moderationState = state.moderationState
    val dialogState = state.dialogsState
    val profileSheetState = state.profileSheetState
    val liveState = state.realtimeUiState
    val messageState = state.errorUiState
    val transferState = state.transferSheetState
    val semanticColors = LocalPNRedesignColors.current
    val configuration = LocalConfiguration.current
    // Example: a 411dp-wide window gives the single-pane branch, an 800dp window the two-pane row;
    // a configuration change updates LocalConfiguration and recomposes into the other branch.
    val isLargeScreen = configuration.screenWidthDp >= 600
    val selectedConversation = state.selectedConversation
    // One list state serves every conversation opened on this screen, so scroll position carries
    // across conversation switches unless the effects below move it.
    val listState = rememberLazyListState()
    val scrollScope = rememberCoroutineScope()

    // Null or blank ids are ignored; a non-blank id is dispatched once per distinct value.
    LaunchedEffect(startDmUserId) {
        if (!startDmUserId.isNullOrBlank()) {
            viewModel.onIntent(InboxIntent.StartDmWithUser(startDmUserId))
        }
    }

    // GetContent yields null when the user backs out of the picker, so only a chosen item becomes
    // an intent, passed as the URI string.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.onIntent(InboxIntent.AttachImage(it.toString())) }
    }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.onIntent(InboxIntent.AttachFile(it.toString())) }
    }
    // A denied permission sends nothing, so recording starts only after an explicit grant.
    val micPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.onIntent(InboxIntent.StartVoiceRecording)
    }

    // Taken from chatState's selected id, while the layout branches use
    // state.selectedConversation; back handling and the top bar follow this flag, the panes follow
    // the other value.
    val inConversation = chatState.selectedConversationId != null
    
    // The order of the checks decides what one press undoes. Example: editing a message in an open
    // chat, the first press cancels the edit, the second returns to the list, the third calls
    // onBackClick. The handler is always enabled, so system back never bypasses this logic.
    BackHandler {
        when {
            inConversation && editState.editingMessageId != null -> viewModel.onIntent(InboxIntent.CancelEditMessage)
            inConversation -> viewModel.onIntent(InboxIntent.BackToConversations)
            else -> onBackClick()
        }
    }

    // Jumps without animation to the newest message when another conversation is selected; if its
    // messages are still empty at that moment nothing happens here, and only the size-keyed effect
    // below can move the list.
    LaunchedEffect(selectedConversation?.id) {
        if (selectedConversation != null && chatState.messages.isNotEmpty()) {
            listState.scrollToItem(chatState.messages.lastIndex)
        }
    }
    
    // Keyed on Unit, so the effect is set up once; onScreenDestroyed runs only when the screen
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.onScreenDestroyed()
        }
    }
    
    // Shares the key of the scroll effect above but is separate work: each newly selected non-null
    // id is passed to reActivateConversation, while deselecting does nothing.
    LaunchedEffect(selectedConversation?.id) {
        selectedConversation?.id?.let { viewModel.reActivateConversation(it) }
    }

    // Follow new messages only while the user is already near the bottom of the list
    LaunchedEffect(chatState.messages.size) {
        // Runs on every change in message count, including decreases; nothing happens while no
        // conversation is selected.
        if (selectedConversation != null && chatState.messages.isNotEmpty()) {
            val layoutInfo = listState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            // With no visible items the index defaults to 0, so a list of four items or fewer
            // always counts as near the bottom.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: 50 items with index 47 last visible gives 3, so the list animates down;
            // with index 30 visible the gap is 20 and the reader's position stays put.
            if (totalItems - lastVisible <= 4) {
                listState.animateScrollToItem(chatState.messages.lastIndex)
            }
        }
    }

    // Dispatches only when the active filter differs, so an unchanged argument never resets the
    // filter; a filter the user picks later stays until the caller passes a different
    // initialFilter.
    LaunchedEffect(initialFilter) {
        if (conversationState.activeFilter != initialFilter) {
            viewModel.onIntent(InboxIntent.ChangeFilter(initialFilter))
        }
    }
    // Keyed on the conversation count as well, so it retries as the list loads and selects only
    // once the id is present and nothing else is selected.
    LaunchedEffect(initialConversationId, conversationState.conversations.size) {
        if (!initialConversationId.isNullOrBlank() &&
            chatState.selectedConversationId == null &&
            conversationState.conversations.any { it.id == initialConversationId }
        ) {
            viewModel.onIntent(InboxIntent.SelectConversation(initialConversationId))
        }
    }

    // The top bar gets both inConversation and selectedConversation, together with the search
    // toggle and the screen-size flag.
    PNRedesignScaffold(
        topBar = {
            InboxTopBar(
                presenceState = presenceState,
                moderationState = moderationState,
                selectedConversation = selectedConversation,
                inConversation = inConversation,
                showRootBackButton = showRootBackButton,
                showConversationSearch = searchState.showConversationSearch,
                isLargeScreen = isLargeScreen,
                selfUserId = viewModel.currentMessengerId,
                onIntent = viewModel::onIntent,
                onBackClick = onBackClick,
            )
        },
        content = { padding ->
            if (isLargeScreen) {
                // The spinner replaces the two panes only while loading with no conversations yet;
                // a reload over an existing list keeps both panes shown.
                if (conversationState.isLoading && conversationState.conversations.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(padding),
                        contentAlignment = Alignment.Center,
                    ) {
                        PNRedesignLoadingIndicator()
                    }
                } else {
                    // The list column takes weight 0.4 with a 320dp minimum and the chat or hint
                    // pane weight 0.6, split by a vertical divider.
                    Row(modifier = Modifier.fillMaxSize().padding(padding)) {
                        Column(
                            modifier = Modifier
                                .weight(0.4f)
                                .widthIn(min = 320.dp)
                                .fillMaxHeight(),
                        ) {
                            InboxContextSuggestionBanner(contextState = state.contextState)
                            // Search query and toggle live in searchState, so they are copied into
                            // the list state here rather than stored with the conversations.
                            ConversationListSection(
                                conversationListState = conversationState.copy(
                                    searchQuery = searchState.conversationQuery,
                                    showSearch = searchState.showConversationSearch,
                                ),
                                dmRequestsState = dmState,
                                presenceState = presenceState,
                                onIntent = viewModel::onIntent,
                                onOpenSupport = onOpenSupport,
                                onNavigateToDirectory = onNavigateToDirectory,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        VerticalDivider()

                        // Without a selection the right pane shows a centred hint instead of the
                        // chat.
                        if (selectedConversation != null) {
                            ChatViewSection(
                                chatState = chatState,
                                liveState = liveState,
                                inputState = inputState,
                                editState = editState,
                                presenceState = presenceState,
                                voiceState = voiceState,
                                queueState = queueState,
                                selectedConversation = selectedConversation,
                                listState = listState,
                                scrollScope = scrollScope,
                                hasError = !messageState.message.isNullOrBlank(),
                                error = messageState.message,
                                onIntent = viewModel::onIntent,
                                onAttachImageRequest = { imagePicker.launch("image/*") },
                                onAttachFileRequest = { filePicker.launch("*/*") },
                                onRequestMicPermission = {
                                    micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                                },
                                transferSheetState = transferState,
                                modifier = Modifier
                                    .weight(0.6f)
                                    .fillMaxHeight()
                                    .imePadding(),
                            )
                        } else {
                            Column(
                                modifier = Modifier
                                    .weight(0.6f)
                                    .fillMaxHeight(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    stringResource(R.string.inbox_select_conversation_hint),
                                    color = PNSemanticTheme.colors.textMuted,
                                    style = PNRedesignTypography.infoNote,
                                )
                            }
                        }
                    }
                }
            } else {
                // Branch order matters: loading wins first, global search is reachable only with
                // no conversation selected, then the list, and any selected conversation falls
                // through to the chat.
                when {
                    // Requiring no selected conversation keeps an open chat visible during a
                    // reload instead of swapping it for the spinner.
                    conversationState.isLoading && selectedConversation == null &&
                        conversationState.conversations.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize().padding(padding),
                            contentAlignment = Alignment.Center,
                        ) {
                            PNRedesignLoadingIndicator()
                        }
                    }
                    selectedConversation == null && searchState.showGlobalSearch -> {
                        GlobalMessageSearchPanel(
                            searchState = searchState,
                            onIntent = viewModel::onIntent,
                            modifier = Modifier.fillMaxSize().padding(padding),
                        )
                    }
                    selectedConversation == null -> {
                        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                            InboxContextSuggestionBanner(contextState = state.contextState)
                            ConversationListSection(
                                conversationListState = conversationState.copy(
                                    searchQuery = searchState.conversationQuery,
                                    showSearch = searchState.showConversationSearch,
                                ),
                                dmRequestsState = dmState,
                                presenceState = presenceState,
                                onIntent = viewModel::onIntent,
                                onOpenSupport = onOpenSupport,
                                onNavigateToDirectory = onNavigateToDirectory,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                    else -> {
                        ChatViewSection(
                            chatState = chatState,
                            liveState = liveState,
                            inputState = inputState,
                            editState = editState,
                            presenceState = presenceState,
                            voiceState = voiceState,
                            queueState = queueState,
                            selectedConversation = selectedConversation,
                            listState = listState,
                            scrollScope = scrollScope,
                            hasError = !messageState.message.isNullOrBlank(),
                            onIntent = viewModel::onIntent,
                            onAttachImageRequest = { imagePicker.launch("image/*") },
                            onAttachFileRequest = { filePicker.launch("*/*") },
                            onRequestMicPermission = {
                                micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            },
                            transferSheetState = transferState,
                            modifier = Modifier.fillMaxSize().padding(padding).imePadding(),
                        )
                    }
                }
            }
            
            LaunchedEffect(messageState.message) {
                // Re-runs whenever the message text changes; null or blank messages are left
                // alone.
                val error = messageState.message
                if (!error.isNullOrBlank()) {
                    // Connectivity is read once when the effect runs, not observed, so
                    // reconnecting later does not re-run this check.
                    if (!NetworkStatusHolder.isOnline.value) {
                        // Offline, the original text is suppressed and replaced by a fixed paused
                        // notice; that new text changes the key and runs the effect once more,
                        // which writes the same notice again.
                        viewModel.suppressErrorMessage()
                        viewModel.showErrorMessage("Sending paused - waiting for connection...")
                    } else {
                        // Online, the same text is shown through showErrorMessage unchanged.
                        viewModel.showErrorMessage(error)
                    }
                }
            }
            
            if (!messageState.message.isNullOrBlank() && selectedConversation == null) {
                // The message is read again here, so the elvis supplies the non-null String the
                // call needs; sanitizeErrorMessage receives a localized fallback text.
                val safeMessage = sanitizeErrorMessage(
                    messageState.message ?: "",
                    fallback = stringResource(R.string.inbox_error_server_try_later),
                )
                // Fills the content area with a 16dp inset and pins the banner to the bottom
                // centre.
                Box(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    PNRedesignBlock {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Icon(
                                Icons.Rounded.Error,
                                contentDescription = null,
                                tint = semanticColors.error,
                                modifier = Modifier.size(18.dp),
                            )
                            // Weight 1 lets the message take the row's leftover width, keeping the
                            // icon and the Dismiss button in view.
                            Text(
                                safeMessage,
                                style = PNRedesignTypography.label,
                                color = semanticColors.error,
                                modifier = Modifier.weight(1f),
                            )
                            // Clearing to null hides the banner, and the message-keyed effect
                            // above then re-runs and does nothing for a null message.
                            TextButton(onClick = { viewModel.showErrorMessage(null) }) {
                                Text(
                                    "Dismiss",
                                    style = PNRedesignTypography.label,
                                    color = PNSemanticTheme.colors.textSecondary,
                                )
                            }
                        }
                    }
                }
            }

            InboxDialogs(
                dialogsState = dialogState,
                moderationState = moderationState,
                profileSheetState = profileSheetState,
                referralState = referralState,
                searchState = searchState,
                directConversationState = directState,
                currentMessengerId = viewModel.currentMessengerId,
                suggestedDirectUserIds = conversationState.suggestedDirectUserIds,
                selectedConversation = selectedConversation,
                conversations = conversationState.conversations,
                groupCreateState = state.groupCreateState,
                groupInfoState = state.groupInfoState,
                forwardPickerState = state.forwardPickerState,
                sharedMediaState = state.sharedMediaState,
                onIntent = viewModel::onIntent,
            )
        },
    )
}
