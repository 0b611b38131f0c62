/*
 * Renders a support-ticket chat conversation and sends each user action to ChatViewModel as a
 * ChatIntent. ChatScreen collects the view model's state and picks a loading indicator, an error
 * panel or the message list. It builds the top bar and the bottom input area from that same state
 * snapshot. One-shot ChatEffect events arrive on a separate flow and become scrolling, snackbars
 * or back navigation. The smaller composables below take plain values and callbacks instead of the
 * view model, so the previews at the end can draw them from a mock state.
 */
package com.raldenor.feature.support

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.feature.support.components.ChatInputBar
import com.raldenor.feature.support.model.TicketStatus

/**
 * Entry point for one chat ticket; the view model comes from Hilt unless a caller passes one in.
 * Picker results, effects and button callbacks all go through viewModel.onIntent, so the screen
 * keeps no chat data of its own beyond the remembered snackbar host and the list scroll position.
 */
@Composable
fun ChatScreen(
    _ticketId: String,
    onNavigateBack: () -> Unit,
    selfUserId: String? = null,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below started. Reading state through this delegate
    // gives the most recent value, including inside the effect collector below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Both ShowSnackbar and ShowError effects share this one remembered host.
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared by the effect handler, the auto-scroll effect and ChatContent, so all scrolling acts
    // on the same list position.
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // GetContent yields null when the user leaves the picker without choosing; only a chosen URI
    // is forwarded, converted to its string form inside AttachImage.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            viewModel.onIntent(ChatIntent.AttachImage(uri.toString()))
        }
    }

    val voicePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            viewModel.onIntent(ChatIntent.AttachVoice(uri.toString()))
        }
    }

    BackHandler(enabled = false, onBack = onNavigateBack)

    // Handle effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once and is not restarted by recomposition.
        // Effects are handled one at a time, in arrival order.
        viewModel.effect.collect { effect ->
            when (effect) {
                is ChatEffect.ScrollToBottom -> {
                    // Without this guard an empty list would produce a scroll target of index -1.
                    if (state.messages.isNotEmpty()) {
                        listState.animateScrollToItem(state.messages.size - 1)
                    }
                }

                is ChatEffect.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed, and collect handles
                    // effects one after another. Any effect emitted meanwhile, NavigateBack
                    // included, waits until then. The effect carries a string resource id, which
                    // is resolved here through the context.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes))
                }

                // The list already follows new messages through the auto-scroll below.
                is ChatEffect.MessageSent -> Unit

                is ChatEffect.ShowError -> {
                    // Unlike ShowSnackbar, this effect carries ready-made text, which is shown as
                    // is.
                    snackbarHostState.showSnackbar(effect.message)
                }

                is ChatEffect.NavigateBack -> {
                    onNavigateBack()
                }
            }
        }
    }

    // Auto-scroll to latest message
    LaunchedEffect(state.messages.size) {
        // Keyed on the message count, so it runs on first composition and again whenever a message
        // is added or removed, but not when an existing message changes in place. Example: the
        // count going from 4 to 5 scrolls to index 4.
        if (state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.size - 1)
        }
    }

    // The title falls back to the localized new-conversation string while the state has no ticket
    // subject.
    PNRedesignScaffold(
        topBar = {
            ChatTopBar(
                title = state.ticketSubject ?: stringResource(R.string.support_new_conversation),
                connectionStatus = state.connectionStatus,
                ticketStatus = state.ticketStatus,
                isClosing = state.isClosing,
                selfUserId = selfUserId,
                onBackClick = onNavigateBack,
                _onReconnectClick = {
                    viewModel.onIntent(ChatIntent.Reconnect)
                },
                onCloseTicketClick = {
                    viewModel.onIntent(ChatIntent.CloseTicket)
                },
            )
        },
        bottomBar = {
            Column {
                // Sits above the input bar in the same bottom column and slides in only while the
                // connection is DISCONNECTED or RECONNECTING.
                ConnectionStatusBanner(
                    status = state.connectionStatus,
                    onReconnectClick = { viewModel.onIntent(ChatIntent.Reconnect) },
                )

                // A RESOLVED ticket is treated like a CLOSED one. A null status counts as open
                // here, so input stays enabled even though the top bar hides its close button for
                // null.
                val isTicketClosed = state.ticketStatus == TicketStatus.CLOSED ||
                    state.ticketStatus == TicketStatus.RESOLVED

                // The busy state covers both a text send and an image upload. canSendOverride
                // example: an open ticket with nothing in flight, blank input "  " and one pending
                // attachment gives true. The same case with no attachment gives false.
                ChatInputBar(
                    value = state.inputText,
                    onValueChange = { viewModel.onIntent(ChatIntent.UpdateInput(it)) },
                    onSend = { viewModel.onIntent(ChatIntent.SendMessage) },
                    enabled = !isTicketClosed,
                    isLoading = state.isSending || state.isUploadingImage,
                    onAttachClick = if (!isTicketClosed) {
                        { imagePicker.launch("image/*") }
                    } else {
                        // Closed tickets get null here instead of a launcher callback, and the
                        // voice attachment is handled the same way.
                        null
                    },
                    onAttachVoiceClick = if (!isTicketClosed) {
                        { voicePicker.launch("audio/*") }
                    } else {
                        null
                    },
                    pendingAttachmentCount = state.pendingAttachments.size,
                    onClearAttachments = if (state.pendingAttachments.isNotEmpty()) {
                        { viewModel.onIntent(ChatIntent.ClearPendingAttachments) }
                    } else {
                        // Null whenever pendingAttachments is empty, so a clear callback is passed
                        // only while something is pending.
                        null
                    },
                    canSendOverride = !isTicketClosed &&
                        !state.isSending &&
                        !state.isUploadingImage &&
                        (state.inputText.isNotBlank() || state.pendingAttachments.isNotEmpty()),
                    modifier = Modifier.imePadding(),
                )
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues.sanitizedPaddingValues()),
        ) {
            // Order matters: isLoading is checked first, so a loading state hides any error. The
            // message list appears only when neither condition applies.
            when {
                state.isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        PNLoadingIndicator(
                            style = LoadingStyle.PulseGlow,
                        )
                    }
                }

                state.error != null -> {
                    // Retry sends two intents in order from one click: it clears the error, then
                    // reloads using the ticket id held in state.
                    ChatErrorContent(
                        error = state.error ?: "",
                        onRetry = {
                            viewModel.onIntent(ChatIntent.ClearError)
                            viewModel.onIntent(ChatIntent.LoadChat(state.ticketId))
                        },
                    )
                }

                else -> {
                    // Retry and reaction callbacks are passed message ids; the emoji string
                    // selects which reaction to add or remove.
                    ChatContent(
                        state = state,
                        listState = listState,
                        onRetryMessage = { messageId ->
                            viewModel.onIntent(ChatIntent.RetryMessage(messageId))
                        },
                        onAddReaction = { messageId, emoji ->
                            viewModel.onIntent(ChatIntent.AddReaction(messageId, emoji))
                        },
                        onRemoveReaction = { messageId, emoji ->
                            viewModel.onIntent(ChatIntent.RemoveReaction(messageId, emoji))
                        },
                    )
                }
            }
        }
    }
}

// ── Top Bar ──

@Composable
private fun ChatTopBar(
    title: String,
    connectionStatus: ConnectionStatus,
    ticketStatus: TicketStatus?,
    isClosing: Boolean,
    selfUserId: String?,
    onBackClick: () -> Unit,
    _onReconnectClick: () -> Unit,
    onCloseTicketClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // False for a null status, so the close action appears only once the ticket's status is known
    // and neither CLOSED nor RESOLVED.
    val canCloseTicket = ticketStatus != null &&
        ticketStatus != TicketStatus.CLOSED &&
        ticketStatus != TicketStatus.RESOLVED

    PNTopBar(
        title = title,
        selfUserId = selfUserId,
        onBackClick = onBackClick,
        actions = {
            // Close ticket button — only visible for open tickets
            if (canCloseTicket) {
                // Disabled while isClosing is set, so the close intent cannot be sent again from
                // here during that time.
                IconButton(
                    onClick = onCloseTicketClick,
                    enabled = !isClosing,
                ) {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = stringResource(R.string.support_close_ticket),
                        tint = colors.success,
                    )
                }
            }

            // Connection status dot
            val statusDotColor = when (connectionStatus) {
                // This when is an expression with no else branch, so it must cover every
                // ConnectionStatus value; a new value needs a color here. Both in-progress states
                // share the warning color.
                ConnectionStatus.CONNECTED -> colors.primaryCyan
                ConnectionStatus.CONNECTING, ConnectionStatus.RECONNECTING -> colors.warning
                ConnectionStatus.DISCONNECTED -> colors.error
            }
            Box(
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(statusDotColor),
            )
        },
    )
}

// ── Error State ──

@Composable
private fun ChatErrorContent(
    error: String,
    onRetry: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // A centred, padded column holding an icon, the error text and a small text-style retry
    // button; the icon and the text are tinted with the error color.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(
                imageVector = Icons.Default.CloudOff,
                contentDescription = "Chat",
                modifier = Modifier.size(48.dp),
                tint = colors.error,
            )
            Text(
                text = error,
                style = PNRedesignTypography.infoNote,
                color = colors.error,
                textAlign = TextAlign.Center,
            )
            PNRedesignButton(
                text = stringResource(R.string.common_retry),
                onClick = onRetry,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

// ── Connection Status Banner ──

@Composable
internal fun ConnectionStatusBanner(
    status: ConnectionStatus,
    onReconnectClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // Only DISCONNECTED and RECONNECTING show the banner; CONNECTED and CONNECTING keep it hidden.
    val visible = status == ConnectionStatus.DISCONNECTED ||
        status == ConnectionStatus.RECONNECTING

    // The offset lambdas return the banner's full height. The banner therefore slides up from just
    // below its resting place while fading in, and slides back down on exit.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
    ) {
        // The else branch is used during the exit animation. AnimatedVisibility keeps drawing its
        // content after visible turns false, and by then the status is CONNECTED or CONNECTING.
        val containerColor = when (status) {
            ConnectionStatus.DISCONNECTED -> colors.error.copy(alpha = 0.1f)
            ConnectionStatus.RECONNECTING -> colors.warning.copy(alpha = 0.1f)
            else -> colors.blockFill
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = containerColor,
        ) {
            ConnectionStatusBannerContent(
                status = status,
                scheme = colors,
                onReconnectClick = onReconnectClick,
            )
        }
    }
}

// ── Chat Content ──

@Composable
internal fun ChatContent(
    state: ChatState,
    listState: LazyListState,
    onRetryMessage: (String) -> Unit = {},
    onAddReaction: (String, String) -> Unit = { _, _ -> },
    onRemoveReaction: (String, String) -> Unit = { _, _ -> },
) {
    // An empty message list shows the placeholder instead of the list. A typing indicator set on
    // an empty conversation is therefore not shown.
    if (state.messages.isEmpty()) {
        EmptyChatState()
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                horizontal = 0.dp,
                vertical = 8.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // Items are keyed by message id, so ids must be unique, because Compose lazy lists
            // reject duplicate keys. Stable keys also keep each row's state tied to its message
            // when other messages are inserted.
            items(
                count = state.messages.size,
                key = { index -> state.messages[index].id },
            ) { index ->
                ChatMessageItem(
                    message = state.messages[index],
                    onRetry = onRetryMessage,
                    onAddReaction = onAddReaction,
                    onRemoveReaction = onRemoveReaction,
                )
            }

            // Typing indicator at the end
            if (state.typingIndicatorName != null) {
                // This row sits after the messages, at index messages.size. Both scroll targets
                // use messages.size - 1, so they stop at the last message, not at this row. Its
                // fixed key must not match any message id.
                item(key = "typing_indicator") {
                    ChatTypingIndicator(state = state)
                }
            }
        }
    }
}

/**
 * Placeholder shown by ChatContent when there are no messages: a centred title and a hint about
 * typing below.
 */
@Composable
private fun EmptyChatState() {
    val colors = LocalPNRedesignColors.current
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.support_start_conversation),
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.support_type_message_below),
                style = PNRedesignTypography.infoNote,
                color = colors.textDisabledDark,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// ── Previews ──

@Preview
@Composable
private fun ChatContentPreview() {
    // Previews call ChatContent and the banner directly with mock state, with no view model or
    // Hilt involved.
    RaldeNorTheme {
        ChatContent(
            state = ChatContract.mockState(),
            listState = rememberLazyListState(),
        )
    }
}

@Preview
@Composable
private fun ChatContentWithTypingPreview() {
    RaldeNorTheme {
        // Only typingIndicatorName is overridden, so the indicator row appears after the mock
        // messages.
        ChatContent(
            state = ChatContract.mockState().copy(
                typingIndicatorName = "U1234567890abcdef",
            ),
            listState = rememberLazyListState(),
        )
    }
}

@Preview
@Composable
private fun ChatContentEmptyPreview() {
    RaldeNorTheme {
        // Empty messages send ChatContent into its placeholder branch.
        ChatContent(
            state = ChatContract.mockState().copy(messages = emptyList()),
            listState = rememberLazyListState(),
        )
    }
}

@Preview
@Composable
private fun ConnectionStatusBannerDisconnectedPreview() {
    RaldeNorTheme {
        // Shows the error-tinted banner.
        ConnectionStatusBanner(
            status = ConnectionStatus.DISCONNECTED,
            onReconnectClick = {},
        )
    }
}

@Preview
@Composable
private fun ConnectionStatusBannerReconnectingPreview() {
    RaldeNorTheme {
        // Shows the warning-tinted banner.
        ConnectionStatusBanner(
            status = ConnectionStatus.RECONNECTING,
            onReconnectClick = {},
        )
    }
}

@Preview
@Composable
private fun ChatContentDarkPreview() {
    // Same mock state as the first preview, drawn under the dark theme.
    RaldeNorTheme(darkTheme = true) {
        ChatContent(
            state = ChatContract.mockState(),
            listState = rememberLazyListState(),
        )
    }
}
