@file:OptIn(
    androidx.compose.material3.ExperimentalMaterial3Api::class,
    androidx.compose.foundation.ExperimentalFoundationApi::class,
)

package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.inbox.usecase.InboxMappers

/** Horizontal filter breadcrumbs above the conversation list. */
@Composable
fun ConversationFilterRow(
    activeFilter: ConversationFilter,
    onFilterChange: (ConversationFilter) -> Unit,
    requestsCount: Int,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "all") { with(AllFilterItem(activeFilter, onFilterChange)) { invoke() } }
        item(key = "direct") { with(DirectFilterItem(activeFilter, onFilterChange)) { invoke() } }
        item(key = "group") { with(GroupFilterItem(activeFilter, onFilterChange)) { invoke() } }
        item(key = "support") { with(SupportFilterItem(activeFilter, onFilterChange)) { invoke() } }
        item(key = "requests") { with(RequestsFilterItem(requestsCount, activeFilter, onFilterChange)) { invoke() } }
        item(key = "archived") { with(ArchivedFilterItem(activeFilter, onFilterChange)) { invoke() } }
    }
}

/**
 * Empty list placeholder. The support action is offered only when [onActionClick] is set; the
 * "new direct message" action always is.
 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String,
    onActionClick: (() -> Unit)?,
    onCreateDirect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                Icons.Default.Forum,
                contentDescription = null,
                tint = PNSemanticTheme.colors.textMuted,
                modifier = Modifier.size(48.dp),
            )
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
            )
            Text(
                text = subtitle,
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
            )
            PNRedesignButton(
                text = stringResource(R.string.inbox_new_dm_title),
                onClick = onCreateDirect,
                variant = PNRedesignButtonVariant.Primary3D,
                size = PNRedesignButtonSize.Md,
            )
            if (onActionClick != null) {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_support),
                    onClick = onActionClick,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Md,
                )
            }
        }
    }
}

/**
 * Conversation rows with swipe actions (start→end pins or unpins, end→start asks to delete),
 * long-press for the actions sheet, pull-to-refresh and an optional support entry on top.
 */
@Composable
fun ConversationList(
    conversations: List<ConversationUi>,
    presenceMap: Map<String, PresenceUi>,
    onClick: (String) -> Unit,
    onDelete: (String) -> Unit,
    onMute: (String) -> Unit,
    onPin: (String, Boolean) -> Unit,
    onMarkRead: (String) -> Unit,
    onLongPress: (String) -> Unit,
    onOpenSupport: (() -> Unit)?,
    isLoadingMore: Boolean,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var pendingDeleteId by remember { mutableStateOf<String?>(null) }
    PullToRefreshBox(
        isRefreshing = isLoadingMore,
        onRefresh = onLoadMore,
        modifier = modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 88.dp),
        ) {
            if (onOpenSupport != null && conversations.none { it.type == "support" }) {
                item(key = "support_entry") { SupportEntryRow(onOpenSupport) }
            }
            items(conversations, key = { it.id }) { conversation ->
                SwipeableConversationRow(
                    conversation = conversation,
                    presence = conversation.participantUserIds.firstOrNull()
                        ?.takeIf { conversation.type == "direct" }
                        ?.let { presenceMap[it] },
                    onClick = { onClick(conversation.id) },
                    onLongPress = { onLongPress(conversation.id) },
                    onPin = { onPin(conversation.id, !conversation.isPinned) },
                    onRequestDelete = { pendingDeleteId = conversation.id },
                    onMute = { onMute(conversation.id) },
                    onMarkRead = { onMarkRead(conversation.id) },
                )
            }
        }
    }
    pendingDeleteId?.let { id ->
        PNRedesignDialog(
            onDismissRequest = { pendingDeleteId = null },
            title = stringResource(R.string.inbox_delete_confirm_title),
            text = stringResource(R.string.inbox_delete_confirm_message),
            confirmText = stringResource(R.string.inbox_delete),
            onConfirm = {
                pendingDeleteId = null
                onDelete(id)
            },
            dismissText = stringResource(R.string.inbox_cancel),
            onDismiss = { pendingDeleteId = null },
            confirmVariant = PNRedesignButtonVariant.Danger,
        )
    }
}

@Composable
private fun SwipeableConversationRow(
    conversation: ConversationUi,
    presence: PresenceUi?,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onPin: () -> Unit,
    onRequestDelete: () -> Unit,
    onMute: () -> Unit,
    onMarkRead: () -> Unit,
) {
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            // The row always snaps back: the swipe only triggers the action.
            when (value) {
                SwipeToDismissBoxValue.StartToEnd -> onPin()
                SwipeToDismissBoxValue.EndToStart -> onRequestDelete()
                SwipeToDismissBoxValue.Settled -> Unit
            }
            false
        },
    )
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            val toEnd = dismissState.dismissDirection == SwipeToDismissBoxValue.StartToEnd
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(if (toEnd) PNSemanticTheme.colors.accentMuted else PNSemanticTheme.colors.error.copy(alpha = 0.2f))
                    .padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = if (toEnd) Arrangement.Start else Arrangement.End,
            ) {
                Icon(
                    imageVector = if (toEnd) Icons.Outlined.PushPin else Icons.Default.Delete,
                    contentDescription = null,
                    tint = if (toEnd) PNSemanticTheme.colors.accent else PNSemanticTheme.colors.error,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = when {
                        !toEnd -> stringResource(R.string.inbox_swipe_delete)
                        conversation.isPinned -> stringResource(R.string.inbox_swipe_unpin)
                        else -> stringResource(R.string.inbox_swipe_pin)
                    },
                    style = PNRedesignTypography.label,
                    color = PNSemanticTheme.colors.textPrimary,
                )
            }
        },
    ) {
        ConversationRow(
            conversation = conversation,
            presence = presence,
            onClick = onClick,
            onLongPress = onLongPress,
            onMute = onMute,
            onMarkRead = onMarkRead,
        )
    }
}

@Composable
private fun ConversationRow(
    conversation: ConversationUi,
    presence: PresenceUi?,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onMute: () -> Unit,
    onMarkRead: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val hasUnread = conversation.unreadCount > 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(PNSemanticTheme.colors.canvas)
            .combinedClickable(onClick = onClick, onLongClick = onLongPress)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ConversationAvatar(conversation, presence)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = conversation.title,
                    style = PNRedesignTypography.blockName,
                    fontWeight = if (hasUnread) FontWeight.Bold else FontWeight.Medium,
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (conversation.isPinned) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.PushPin, contentDescription = null, tint = PNSemanticTheme.colors.textMuted, modifier = Modifier.size(14.dp))
                }
                if (conversation.isMuted) {
                    Spacer(Modifier.width(4.dp))
                    Icon(
                        Icons.Default.VolumeOff,
                        contentDescription = stringResource(R.string.inbox_cd_muted),
                        tint = PNSemanticTheme.colors.textMuted,
                        modifier = Modifier
                            .size(14.dp)
                            .combinedClickable(onClick = onMute),
                    )
                }
            }
            val preview = conversation.lastMessageText
            if (!preview.isNullOrBlank()) {
                Text(
                    text = if (conversation.lastMessageIsOwn) "${stringResource(R.string.inbox_you_prefix)} $preview" else preview,
                    style = PNRedesignTypography.infoNote,
                    color = if (hasUnread) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            val time = conversation.lastActivityAt?.let(InboxMappers::formatDateTime) ?: conversation.lastActivityLabel
            if (time != null) {
                Text(text = time, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
            }
            if (hasUnread) {
                Spacer(Modifier.height(4.dp))
                // Tapping the badge marks the conversation read without opening it.
                Box(
                    modifier = Modifier
                        .widthIn(min = 20.dp)
                        .height(20.dp)
                        .clip(CircleShape)
                        .background(if (conversation.isMuted) PNSemanticTheme.colors.textMuted else colors.primaryCyan)
                        .combinedClickable(onClick = onMarkRead)
                        .padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (conversation.unreadCount > 99) "99+" else conversation.unreadCount.toString(),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textOnAccent,
                    )
                }
            }
        }
    }
}

@Composable
private fun ConversationAvatar(conversation: ConversationUi, presence: PresenceUi?) {
    Box(contentAlignment = Alignment.BottomEnd) {
        when (conversation.type) {
            "group", "support" -> Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(PNSemanticTheme.colors.accentMuted),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (conversation.type == "group") Icons.Default.Groups else Icons.Default.SupportAgent,
                    contentDescription = null,
                    tint = PNSemanticTheme.colors.accent,
                )
            }
            else -> PNAvatar(
                avatarUrl = conversation.avatarUrl,
                displayName = conversation.title,
                level = conversation.otherParticipantLevel ?: 1,
                size = 48.dp,
                showLevelBadge = false,
            )
        }
        if (presence?.online == true) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(PNSemanticTheme.colors.success)
                    .border(2.dp, PNSemanticTheme.colors.canvas, CircleShape),
            )
        }
    }
}

@Composable
private fun SupportEntryRow(onOpenSupport: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onOpenSupport)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(PNSemanticTheme.colors.accentMuted),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.SupportAgent, contentDescription = null, tint = PNSemanticTheme.colors.accent)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.inbox_support),
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
            )
            Text(
                text = stringResource(R.string.inbox_support_empty_subtitle),
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
