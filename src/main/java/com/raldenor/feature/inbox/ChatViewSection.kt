@file:OptIn(
    androidx.compose.material3.ExperimentalMaterial3Api::class,
    androidx.compose.foundation.ExperimentalFoundationApi::class,
    androidx.compose.foundation.layout.ExperimentalLayoutApi::class,
)

package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Shortcut
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val QuickReactions = listOf("👍", "❤️", "😂", "🔥", "🙏", "😮")
private val DayMonthFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")

/**
 * The open conversation: realtime banner, optional in-conversation search, the message list
 * (older pages load when the top is reached), typing indicator, error line and the input bar.
 * Long-pressing a message opens its actions; tapping a reply preview scrolls to the original.
 *
 * [error] is shown only when given (the large-screen layout passes it; the phone layout shows
 * errors elsewhere).
 */
@Composable
fun ChatViewSection(
    chatState: ChatMessagesState,
    liveState: RealtimeUiState,
    inputState: DraftInputState,
    editState: EditMessageState,
    presenceState: PresenceState,
    voiceState: VoiceRecordingState,
    queueState: OutboxQueueState,
    selectedConversation: ConversationUi,
    listState: LazyListState,
    scrollScope: CoroutineScope,
    hasError: Boolean,
    onIntent: (InboxIntent) -> Unit,
    onAttachImageRequest: () -> Unit,
    onAttachFileRequest: () -> Unit,
    onRequestMicPermission: () -> Unit,
    transferSheetState: TransferSheetState,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    val conversationId = selectedConversation.id
    val isDirect = selectedConversation.type == "direct"
    val displayMessages = remember(chatState.messages) { chatState.messages.sortedBy { it.seq } }
    var highlightedSeq by remember(conversationId) { mutableStateOf<Long?>(null) }
    var photoViewerUrl by remember { mutableStateOf<String?>(null) }
    var actionMessage by remember { mutableStateOf<ChatMessageUi?>(null) }
    var pendingDelete by remember { mutableStateOf<Pair<String, String>?>(null) }

    val onReplyPreviewClick: (Long) -> Unit = { seq ->
        val idx = displayMessages.indexOfFirst { it.seq == seq }
        if (idx >= 0) {
            highlightedSeq = seq
            // +1 skips the "load older" header row.
            scrollScope.launch { listState.animateScrollToItem(idx + 1) }
        }
    }

    Column(modifier = modifier) {
        RealtimeStatusBanner(
            state = liveState.connection,
            onReconnectClick = { onIntent(InboxIntent.ReconnectRealtime) },
        )
        if (chatState.showSearch) {
            MessageSearchBar(chatState = chatState, conversationId = conversationId, onIntent = onIntent)
            if (chatState.searchResults.isNotEmpty()) {
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp)) {
                    items(chatState.searchResults, key = { "search_${it.id}" }) { result ->
                        Text(
                            text = result.text,
                            style = PNRedesignTypography.infoNote,
                            color = PNSemanticTheme.colors.textPrimary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onReplyPreviewClick(result.seq) }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                }
                HorizontalDivider(color = PNSemanticTheme.colors.borderSubtle)
            }
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                chatState.isLoading && displayMessages.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PNRedesignLoadingIndicator()
                }
                displayMessages.isEmpty() -> EmptyChat()
                else -> MessageList(
                    messages = displayMessages,
                    chatState = chatState,
                    conversation = selectedConversation,
                    listState = listState,
                    highlightedSeq = highlightedSeq,
                    onIntent = onIntent,
                    onLongPress = { actionMessage = it },
                    onPhotoClick = { att ->
                        val url = att.url.ifBlank { att.thumbnailUrl.orEmpty() }
                        if (url.isNotBlank()) photoViewerUrl = url
                    },
                    onReplyPreviewClick = onReplyPreviewClick,
                )
            }
            ScrollToBottomButton(
                listState = listState,
                newCount = chatState.newMessagesWhileScrolledUp,
                onClick = {
                    onIntent(InboxIntent.ResetNewMessagesCounter)
                    scrollScope.launch { listState.animateScrollToItem((listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0)) }
                },
                modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp),
            )
        }

        if (presenceState.typingUsers.isNotEmpty()) {
            InboxTypingIndicator(typingUsers = presenceState.typingUsers)
        }
        if (hasError && !error.isNullOrBlank()) {
            Text(
                text = sanitizeErrorMessage(error, stringResource(R.string.inbox_error_server_try_later)),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.error,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
        MessageInputBar(
            draftState = inputState,
            editState = editState,
            presenceState = presenceState,
            voiceState = voiceState,
            outboxState = queueState,
            conversationId = conversationId,
            onIntent = onIntent,
            onPickImage = onAttachImageRequest,
            onPickFile = onAttachFileRequest,
            onRequestMicPermission = onRequestMicPermission,
            onTransferClick = if (isDirect && selectedConversation.participantUserIds.isNotEmpty()) {
                { onIntent(InboxIntent.OpenTransferSheet) }
            } else {
                null
            },
        )
    }

    if (transferSheetState.show && isDirect) {
        TransferBottomSheet(
            state = transferSheetState,
            recipientName = selectedConversation.title,
            conversationId = conversationId,
            recipientUserId = selectedConversation.participantUserIds.firstOrNull().orEmpty(),
            onIntent = onIntent,
            onFetchFeePreview = { asset, amount -> onIntent(InboxIntent.FetchTransferFeePreview(asset, amount)) },
        )
    }

    actionMessage?.let { message ->
        MessageActionsSheet(
            message = message,
            conversation = selectedConversation,
            onDismiss = { actionMessage = null },
            onIntent = onIntent,
            onRequestDelete = { pendingDelete = conversationId to message.id },
        )
    }

    pendingDelete?.let { (convId, messageId) ->
        PNRedesignDialog(
            onDismissRequest = { pendingDelete = null },
            title = stringResource(R.string.inbox_delete_confirm_title),
            text = stringResource(R.string.inbox_delete_confirm_message),
            confirmText = stringResource(R.string.inbox_delete),
            onConfirm = {
                pendingDelete = null
                onIntent(InboxIntent.DeleteMessage(convId, messageId))
            },
            dismissText = stringResource(R.string.inbox_cancel),
            onDismiss = { pendingDelete = null },
            confirmVariant = PNRedesignButtonVariant.Danger,
        )
    }

    photoViewerUrl?.let { url ->
        Dialog(
            onDismissRequest = { photoViewerUrl = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PNSemanticTheme.colors.overlayScrim)
                    .clickable { photoViewerUrl = null },
                contentAlignment = Alignment.Center,
            ) {
                AsyncImage(
                    model = url,
                    contentDescription = stringResource(R.string.inbox_cd_image_attachment),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun EmptyChat() {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.inbox_no_messages),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textPrimary,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.inbox_send_first),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun MessageList(
    messages: List<ChatMessageUi>,
    chatState: ChatMessagesState,
    conversation: ConversationUi,
    listState: LazyListState,
    highlightedSeq: Long?,
    onIntent: (InboxIntent) -> Unit,
    onLongPress: (ChatMessageUi) -> Unit,
    onPhotoClick: (AttachmentUi) -> Unit,
    onReplyPreviewClick: (Long) -> Unit,
) {
    val context = LocalContext.current
    val isGroup = conversation.type == "group"
    // Messages from the first unread seq on count as new; the divider sits before the first one.
    val unreadFromIndex = if (chatState.firstUnreadSeq > 0) messages.indexOfFirst { it.seq >= chatState.firstUnreadSeq } else -1
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        item(key = "load_older") {
            // Older pages load when this header becomes visible.
            if (chatState.hasMoreMessages && chatState.messagesCursor != null) {
                Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    if (chatState.isLoadingMoreMessages) {
                        PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                    } else {
                        LaunchedEffect(chatState.messagesCursor) { onIntent(InboxIntent.LoadOlderMessages) }
                    }
                }
            } else {
                Spacer(Modifier.height(1.dp))
            }
        }
        messages.forEachIndexed { index, message ->
            val day = message.createdAt.take(5)
            val previousDay = messages.getOrNull(index - 1)?.createdAt?.take(5)
            if (day != previousDay) {
                item(key = "day_${message.id}") { DateSeparator(day) }
            }
            if (index == unreadFromIndex) {
                item(key = "unread_divider") {
                    val count = messages.size - unreadFromIndex
                    NewMessagesDivider(
                        context.resources.getQuantityString(R.plurals.inbox_new_messages_divider, count, count),
                    )
                }
            }
            item(key = message.id) {
                MessageBubble(
                    message = message,
                    showSender = isGroup,
                    highlighted = highlightedSeq != null && highlightedSeq == message.seq,
                    onLongPress = { onLongPress(message) },
                    onAvatarClick = {
                        if (message.senderId.isNotBlank()) onIntent(InboxIntent.OpenUserProfile(message.senderId))
                    },
                    onPhotoClick = onPhotoClick,
                    onReplyPreviewClick = onReplyPreviewClick,
                    onReactionClick = { emoji, reacted ->
                        onIntent(
                            if (reacted) InboxIntent.RemoveReaction(conversation.id, message.id, emoji)
                            else InboxIntent.AddReaction(conversation.id, message.id, emoji),
                        )
                    },
                )
            }
        }
    }
}

@Composable
private fun DateSeparator(dayMonth: String) {
    val today = LocalDate.now()
    val label = when (dayMonth) {
        today.format(DayMonthFormat) -> stringResource(R.string.inbox_date_today)
        today.minusDays(1).format(DayMonthFormat) -> stringResource(R.string.inbox_date_yesterday)
        else -> dayMonth
    }
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textMuted,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(PNSemanticTheme.colors.surface)
                .padding(horizontal = 10.dp, vertical = 2.dp),
        )
    }
}

@Composable
private fun NewMessagesDivider(label: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(modifier = Modifier.weight(1f), color = PNSemanticTheme.colors.accent)
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.accent,
            modifier = Modifier.padding(horizontal = 8.dp),
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = PNSemanticTheme.colors.accent)
    }
}

@Composable
private fun MessageBubble(
    message: ChatMessageUi,
    showSender: Boolean,
    highlighted: Boolean,
    onLongPress: () -> Unit,
    onAvatarClick: () -> Unit,
    onPhotoClick: (AttachmentUi) -> Unit,
    onReplyPreviewClick: (Long) -> Unit,
    onReactionClick: (emoji: String, reacted: Boolean) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val isOwn = message.senderIdShort == OWN_SENDER
    val bubbleColor = when {
        isOwn -> colors.primaryCyan.copy(alpha = 0.22f)
        else -> PNSemanticTheme.colors.surface
    }
    val senderName = message.senderDisplayName?.takeIf { it.isNotBlank() }
        ?: message.senderUsername?.takeIf { it.isNotBlank() }
        ?: message.senderIdShort
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (highlighted) PNSemanticTheme.colors.accentMuted else androidx.compose.ui.graphics.Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 3.dp),
        horizontalArrangement = if (isOwn) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        if (!isOwn) {
            Box(Modifier.clickable(onClick = onAvatarClick)) {
                PNAvatar(
                    avatarUrl = message.senderAvatarUrl,
                    displayName = senderName,
                    level = message.senderLevel ?: 1,
                    size = 32.dp,
                    showLevelBadge = false,
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        Column(horizontalAlignment = if (isOwn) Alignment.End else Alignment.Start) {
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 16.dp,
                            topEnd = 16.dp,
                            bottomStart = if (isOwn) 16.dp else 4.dp,
                            bottomEnd = if (isOwn) 4.dp else 16.dp,
                        ),
                    )
                    .background(bubbleColor)
                    .combinedClickable(onClick = {}, onLongClick = onLongPress)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                if (showSender && !isOwn) {
                    Text(senderName, style = PNRedesignTypography.hint, fontWeight = FontWeight.SemiBold, color = colors.primaryCyan)
                }
                message.forwardedFromSender?.let { from ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Shortcut, contentDescription = null, tint = PNSemanticTheme.colors.textMuted, modifier = Modifier.size(12.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(from, style = PNRedesignTypography.hint, fontStyle = FontStyle.Italic, color = PNSemanticTheme.colors.textMuted)
                    }
                }
                val replySeq = message.replyToSeq
                if (!message.replyToText.isNullOrBlank()) {
                    Row(
                        modifier = Modifier
                            .padding(vertical = 4.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(PNSemanticTheme.colors.overlayHover)
                            .clickable(enabled = replySeq != null) { replySeq?.let(onReplyPreviewClick) }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Box(Modifier.width(2.dp).height(16.dp).background(colors.primaryCyan))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            message.replyToText,
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textSecondary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                message.attachments.forEach { att ->
                    when {
                        att.kind == "image" || att.mimeType.startsWith("image/") -> MessageImagePreview(att, onPhotoClick)
                        att.kind == "audio" || att.mimeType.startsWith("audio/") -> VoiceAttachmentRow(att)
                        else -> FileAttachmentLink(att)
                    }
                    Spacer(Modifier.height(4.dp))
                }
                message.transferMeta?.let { TransferMetaRow(it) }
                if (message.text.isNotBlank()) {
                    Text(
                        text = message.text,
                        style = PNRedesignTypography.infoNote,
                        fontStyle = if (message.isDeleted) FontStyle.Italic else FontStyle.Normal,
                        color = if (message.isDeleted) PNSemanticTheme.colors.textMuted else PNSemanticTheme.colors.textPrimary,
                    )
                }
                message.linkPreview?.let {
                    Spacer(Modifier.height(4.dp))
                    LinkPreviewCard(it)
                }
                Row(
                    modifier = Modifier.align(Alignment.End).padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (message.editedAt != null && !message.isDeleted) {
                        Text(stringResource(R.string.inbox_edited), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
                        Spacer(Modifier.width(4.dp))
                    }
                    Text(message.createdAt.drop(6).ifBlank { message.createdAt }, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
                    if (isOwn) {
                        Spacer(Modifier.width(4.dp))
                        DeliveryIcon(message.deliveryState)
                    }
                }
            }
            if (message.reactions.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.widthIn(max = 300.dp).padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    message.reactions.forEach { reaction ->
                        Text(
                            text = "${reaction.emoji} ${reaction.count}",
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textPrimary,
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (reaction.reacted) PNSemanticTheme.colors.accentMuted else PNSemanticTheme.colors.surfaceHover)
                                .clickable(enabled = !message.isDeleted) { onReactionClick(reaction.emoji, reaction.reacted) }
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun DeliveryIcon(state: DeliveryState) {
    val (icon, description, tint) = when (state) {
        DeliveryState.SENDING -> Triple(Icons.Default.Schedule, R.string.inbox_cd_sent, PNSemanticTheme.colors.textMuted)
        DeliveryState.SENT -> Triple(Icons.Default.Done, R.string.inbox_cd_sent, PNSemanticTheme.colors.textMuted)
        DeliveryState.DELIVERED -> Triple(Icons.Default.DoneAll, R.string.inbox_cd_delivered, PNSemanticTheme.colors.textMuted)
        DeliveryState.READ -> Triple(Icons.Default.DoneAll, R.string.inbox_cd_read, LocalPNRedesignColors.current.primaryCyan)
        DeliveryState.FAILED -> Triple(Icons.Default.ErrorOutline, R.string.inbox_cd_failed, PNSemanticTheme.colors.error)
    }
    Icon(icon, contentDescription = stringResource(description), tint = tint, modifier = Modifier.size(14.dp))
}

@Composable
private fun FileAttachmentLink(attachment: AttachmentUi) {
    val uriHandler = LocalUriHandler.current
    Text(
        text = "📎 " + attachment.url.substringAfterLast('/').substringBefore('?').ifBlank { attachment.url },
        style = PNRedesignTypography.infoNote,
        color = LocalPNRedesignColors.current.primaryCyan,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.clickable { runCatching { uriHandler.openUri(attachment.url) } },
    )
}

@Composable
private fun TransferMetaRow(meta: TransferMetaUi) {
    Row(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(PNSemanticTheme.colors.overlayHover)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.SwapHoriz, contentDescription = null, tint = PNSemanticTheme.colors.accent, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            text = "${formatMicro(meta.netAmountRaw)} ${meta.assetTicker}",
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}

/** Raw amounts are in millionths of a unit (the same scale TransferBottomSheet sends). */
private fun formatMicro(raw: Long): String =
    BigDecimal.valueOf(raw).movePointLeft(6).stripTrailingZeros().toPlainString()

@Composable
private fun ScrollToBottomButton(
    listState: LazyListState,
    newCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val show by remember { derivedStateOf { listState.canScrollForward } }
    if (!show) return
    Box(modifier = modifier) {
        SmallFloatingActionButton(
            onClick = onClick,
            containerColor = PNSemanticTheme.colors.elevated,
            contentColor = PNSemanticTheme.colors.textPrimary,
        ) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = stringResource(R.string.inbox_cd_scroll_to_bottom))
        }
        if (newCount > 0) {
            Text(
                text = if (newCount > 99) "99+" else newCount.toString(),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textOnAccent,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .background(PNSemanticTheme.colors.accent)
                    .padding(horizontal = 5.dp),
            )
        }
    }
}

/**
 * Actions for one message: quick reactions, reply, copy, forward, and — for own messages — edit
 * and delete; for others' messages in a direct chat, report and block.
 */
@Composable
private fun MessageActionsSheet(
    message: ChatMessageUi,
    conversation: ConversationUi,
    onDismiss: () -> Unit,
    onIntent: (InboxIntent) -> Unit,
    onRequestDelete: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState()
    val clipboard = LocalClipboardManager.current
    val isOwn = message.senderIdShort == OWN_SENDER
    val canAct = !message.isDeleted && !message.id.startsWith("local-")
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = PNSemanticTheme.colors.elevated,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            if (canAct) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    QuickReactions.forEach { emoji ->
                        val reacted = message.reactions.any { it.emoji == emoji && it.reacted }
                        Text(
                            text = emoji,
                            style = PNRedesignTypography.sectionTitle,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(if (reacted) PNSemanticTheme.colors.accentMuted else PNSemanticTheme.colors.surface)
                                .clickable {
                                    onIntent(
                                        if (reacted) InboxIntent.RemoveReaction(conversation.id, message.id, emoji)
                                        else InboxIntent.AddReaction(conversation.id, message.id, emoji),
                                    )
                                    onDismiss()
                                }
                                .padding(8.dp),
                        )
                    }
                }
                HorizontalDivider(color = PNSemanticTheme.colors.borderSubtle)
                ActionRow(Icons.AutoMirrored.Filled.Reply, stringResource(R.string.inbox_context_reply)) {
                    onIntent(InboxIntent.SetReplyTo(message)); onDismiss()
                }
            }
            if (message.text.isNotBlank() && !message.isDeleted) {
                ActionRow(Icons.Default.ContentCopy, stringResource(R.string.inbox_context_copy)) {
                    clipboard.setText(AnnotatedString(message.text)); onDismiss()
                }
            }
            if (canAct) {
                ActionRow(Icons.Default.Shortcut, stringResource(R.string.inbox_action_forward)) {
                    onIntent(InboxIntent.ForwardMessage(message)); onDismiss()
                }
            }
            if (isOwn && canAct) {
                if (message.messageType == "text" && message.attachments.isEmpty()) {
                    ActionRow(Icons.Default.Edit, stringResource(R.string.inbox_context_edit)) {
                        onIntent(InboxIntent.StartEditMessage(message)); onDismiss()
                    }
                }
                ActionRow(Icons.Default.Delete, stringResource(R.string.inbox_delete), danger = true) {
                    onDismiss(); onRequestDelete()
                }
            }
            if (!isOwn && conversation.type == "direct") {
                ActionRow(Icons.Default.Flag, stringResource(R.string.inbox_context_report)) {
                    onIntent(InboxIntent.ShowReportDialog); onDismiss()
                }
                ActionRow(Icons.Default.Block, stringResource(R.string.inbox_context_block), danger = true) {
                    onIntent(InboxIntent.ShowBlockDialog); onDismiss()
                }
            }
        }
    }
}

@Composable
private fun ActionRow(icon: ImageVector, label: String, danger: Boolean = false, onClick: () -> Unit) {
    val tint = if (danger) PNSemanticTheme.colors.error else PNSemanticTheme.colors.textPrimary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(16.dp))
        Text(label, style = PNRedesignTypography.infoNote, color = tint)
    }
}

/** senderIdShort of the signed-in user's own messages (see ConversationUseCase.OWN_SENDER). */
private const val OWN_SENDER = "me"
