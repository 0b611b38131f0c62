/*
 * Draws the inbox top app bar, which shows either the header of the open conversation or the
 * messenger list header, depending on whether a conversation is selected and whether the screen is
 * large. Every action becomes an InboxIntent passed to onIntent, except the root back action,
 * which calls onBackClick. On compact screens the open conversation takes over the title, and the
 * list actions give way to chat actions. On large screens the list header and list actions stay
 * visible, and the chat actions are added beside them. Both overflow menus keep their own
 * remembered expanded flag and close before they dispatch an intent.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.component.PNGlobalTopControlsActions
import com.raldenor.core.designsystem.component.UserIdHint
import com.raldenor.core.designsystem.component.redesign.AutoSizeTopBarTitle
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * The presence and moderation states are only read here; every change goes back out through
 * onIntent or onBackClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxTopBar(
    presenceState: PresenceState,
    moderationState: ModerationState,
    selectedConversation: ConversationUi?,
    inConversation: Boolean,
    showRootBackButton: Boolean,
    showConversationSearch: Boolean,
    isLargeScreen: Boolean,
    selfUserId: String?,
    onIntent: (InboxIntent) -> Unit,
    onBackClick: () -> Unit
) {
    val pn = LocalPNRedesignColors.current
    CenterAlignedTopAppBar(
        title = {
            if (selectedConversation != null && !isLargeScreen) {
                // Type is matched by exact string. A type that is neither "group" nor "direct"
                // shows only the plain title and has no subtitle.
                val isGroup = selectedConversation.type == "group"
                // Keyed on isGroup, onIntent and the conversation, so clickable receives the same
                // lambda across recompositions until one of these changes.
                val onClick: () -> Unit = remember(isGroup, onIntent, selectedConversation) {
                    {
                        if (isGroup) {
                            onIntent(InboxIntent.ShowGroupInfoSheet)
                        } else {
                            // For non-group chats the first participant id is treated as the other
                            // user; with an empty participant list the tap does nothing.
                            selectedConversation.participantUserIds.firstOrNull()?.let { uid ->
                                onIntent(InboxIntent.OpenUserProfile(uid))
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier.clickable(onClick = onClick)
                ) {
                    // Groups prefer groupName and fall back to title when it is null; a blank
                    // groupName is still shown.
                    val titleText = if (isGroup) {
                        selectedConversation.groupName ?: selectedConversation.title
                    } else {
                        val displayName = selectedConversation.otherParticipantDisplayName
                        val username = selectedConversation.otherParticipantUsername
                        val pnAlias = selectedConversation.otherParticipantMessengerHandle
                        // Direct chats fall back from display name to username, messenger handle, then a short user id.
                        when {
                            selectedConversation.type == "direct" && !displayName.isNullOrBlank() -> displayName
                            selectedConversation.type == "direct" && !username.isNullOrBlank() -> username
                            selectedConversation.type == "direct" && !pnAlias.isNullOrBlank() -> pnAlias
                            selectedConversation.type == "direct" -> {
                                // Example: participant id "a1b2c3d4" yields "@a1b2". An empty list
                                // or a blank id falls back to title.
                                val otherUid = selectedConversation.participantUserIds.firstOrNull().orEmpty()
                                if (otherUid.isNotBlank()) "@${otherUid.take(4)}" else selectedConversation.title
                            }
                            else -> selectedConversation.title
                        }
                    }
                    AutoSizeTopBarTitle(
                        text = titleText,
                        baseStyle = PNRedesignTypography.blockName,
                        color = pn.textPrimary
                    )
                    // The member-count line appears only when memberCount is known; a null count
                    // leaves the title alone.
                    if (isGroup) {
                        val count = selectedConversation.memberCount
                        if (count != null) {
                            // Count is passed both as the plural quantity selector and as the
                            // format argument that fills the number in.
                            Text(
                                text = pluralStringResource(
                                    id = R.plurals.inbox_group_members_count,
                                    count = count,
                                    count
                                ),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.hint,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    } else if (selectedConversation.type == "direct") {
                        val otherUserId = selectedConversation.participantUserIds.firstOrNull()
                        // The subtitle needs both a participant id and an entry in presenceMap; if
                        // either is missing, no status line is drawn.
                        val presence = otherUserId?.let { presenceState.presenceMap[it] }
                        if (presence != null) {
                            val statusText = if (presence.online) {
                                stringResource(R.string.inbox_online)
                            } else {
                                // Offline peers show text built by formatLastSeen from the
                                // presence's lastSeen value.
                                formatLastSeen(presence.lastSeen)
                            }
                            Text(
                                text = statusText,
                                color = if (presence.online) pn.primaryCyan else PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.hint,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            } else {
                // This branch covers no selection and any large screen, so on large screens the
                // bar always keeps the messenger title.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AutoSizeTopBarTitle(
                        text = stringResource(R.string.inbox_messenger_title),
                        baseStyle = PNRedesignTypography.blockName,
                        color = pn.textPrimary
                    )
                    // The id hint is shown only when the current user's id is known.
                    if (selfUserId != null) {
                        UserIdHint(userId = selfUserId)
                    }
                }
            }
        },
        navigationIcon = {
            val shouldShowBackButton = if (isLargeScreen) showRootBackButton else (inConversation || showRootBackButton)
            if (shouldShowBackButton) {
                // The back button shows on large screens only when showRootBackButton is set; on
                // compact screens it also shows while inConversation.
                val onBack = remember(isLargeScreen, inConversation, onIntent, onBackClick) {
                    {
                        // On a compact screen inside a conversation, back returns to the list
                        // through an intent. In every other case, including large screens with a
                        // conversation open, back is handed to onBackClick.
                        if (!isLargeScreen && inConversation) {
                            onIntent(InboxIntent.BackToConversations)
                        } else {
                            onBackClick()
                        }
                    }
                }
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = pn.textPrimary
                    )
                }
            }
        },
        actions = {
            if (selectedConversation == null || isLargeScreen) {
                // List search is offered when no conversation is open or the screen is large; its
                // icon becomes Close while showConversationSearch is true.
                val onSearch = remember(onIntent) { { onIntent(InboxIntent.ToggleConversationSearch) } }
                IconButton(onClick = onSearch) {
                    Icon(
                        imageVector = if (showConversationSearch) Icons.Default.Close else Icons.Default.Search,
                        contentDescription = null,
                        tint = pn.textNote
                    )
                }
                // Large screens show both create actions as separate buttons. Compact screens move
                // them into the overflow menu below.
                if (isLargeScreen) {
                    val onCreateDirect = remember(onIntent) { { onIntent(InboxIntent.OpenCreateDirectDialog) } }
                    IconButton(onClick = onCreateDirect) {
                        Icon(
                            imageVector = Icons.Default.PersonAdd,
                            contentDescription = null,
                            tint = pn.textNote
                        )
                    }
                    val onCreateGroup = remember(onIntent) { { onIntent(InboxIntent.OpenCreateGroupDialog) } }
                    IconButton(onClick = onCreateGroup) {
                        Icon(
                            imageVector = Icons.Default.GroupAdd,
                            contentDescription = null,
                            tint = pn.textNote
                        )
                    }
                } else {
                    ConversationListOverflowMenu(onIntent)
                }
            }
            val onRefresh = remember(onIntent) { { onIntent(InboxIntent.RefreshCurrent) } }
            IconButton(onClick = onRefresh) {
                // Refresh sits outside every condition, so it appears in all states and always
                // sends RefreshCurrent.
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = null,
                    tint = pn.textNote
                )
            }
            if (selectedConversation != null) {
                // Message search and the chat menu need a selected conversation. On a large screen
                // with list search closed, two Search icons appear side by side.
                val onMessageSearch = remember(onIntent) { { onIntent(InboxIntent.ToggleMessageSearch) } }
                IconButton(onClick = onMessageSearch) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        tint = pn.textNote
                    )
                }
                // The mute label and action come from moderationState.isMuted, not from a field of
                // selectedConversation.
                ChatOverflowMenu(
                    isMuted = moderationState.isMuted,
                    selectedConversation = selectedConversation,
                    onIntent = onIntent
                )
            }
            PNGlobalTopControlsActions()
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = PNSemanticTheme.colors.canvas,
            scrolledContainerColor = PNSemanticTheme.colors.canvas,
            navigationIconContentColor = pn.textPrimary,
            titleContentColor = pn.textPrimary,
            actionIconContentColor = pn.textNote
        )
    )
}

/**
 * Each item sets expanded to false before dispatching, so the menu is already closed when the
 * dialog intent is handled.
 */
@Composable
private fun ConversationListOverflowMenu(onIntent: (InboxIntent) -> Unit) {
    // This flag lives in this composable's slot and resets to collapsed whenever the menu leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    val pn = LocalPNRedesignColors.current
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { expanded = true }) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.inbox_cd_menu),
                tint = pn.textNote
            )
        }
        // Dismissal only collapses the menu and sends no intent.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.inbox_menu_create_direct)) },
                onClick = {
                    expanded = false
                    onIntent(InboxIntent.OpenCreateDirectDialog)
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.PersonAdd,
                        contentDescription = stringResource(R.string.inbox_cd_person_add)
                    )
                }
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.inbox_menu_create_group)) },
                onClick = {
                    expanded = false
                    onIntent(InboxIntent.OpenCreateGroupDialog)
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = stringResource(R.string.inbox_cd_add)
                    )
                }
            )
        }
    }
}

/**
 * Builds the per-chat menu: a mute item, a block item for direct chats only, and a report item.
 * Each click collapses the menu first.
 */
@Composable
fun ChatOverflowMenu(
    isMuted: Boolean,
    selectedConversation: ConversationUi,
    onIntent: (InboxIntent) -> Unit
) {
    var menuExpanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { menuExpanded = true }) {
            Icon(
                Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.inbox_cd_menu)
            )
        }
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false }
        ) {
            // While muted, the item unmutes straight away with ToggleMute(id, false). While
            // unmuted, it opens the duration sheet instead of muting.
            DropdownMenuItem(
                text = {
                    Text(if (isMuted) stringResource(R.string.inbox_menu_unmute) else stringResource(R.string.inbox_menu_mute))
                },
                onClick = {
                    menuExpanded = false
                    if (isMuted) {
                        onIntent(InboxIntent.ToggleMute(selectedConversation.id, false))
                    } else {
                        onIntent(InboxIntent.ShowMuteDurationSheet(selectedConversation.id))
                    }
                }
            )
            // Blocking is offered only when type is exactly "direct", so groups and other types
            // never see it.
            if (selectedConversation.type == "direct") {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.inbox_chat_menu_block)) },
                    onClick = {
                        menuExpanded = false
                        onIntent(InboxIntent.ShowBlockDialog)
                    }
                )
            }
            // Report is shown for every conversation type and sends ShowReportDialog without the
            // conversation id.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.inbox_menu_report)) },
                onClick = {
                    menuExpanded = false
                    onIntent(InboxIntent.ShowReportDialog)
                }
            )
        }
    }
}
