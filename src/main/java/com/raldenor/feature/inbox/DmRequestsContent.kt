/*
 * Renders the inbox's list of DM requests and a bottom sheet showing a user's profile, in Compose.
 * DmRequestsContent reads a DmRequestsState and shows two tab chips with counts. Below them it
 * shows a loader, an empty message, or a lazy list of DmRequestCard rows for the selected tab.
 * Every user action becomes an InboxIntent passed to onIntent, and nothing here holds state of its
 * own, so the selected tab and the loading flag change only when the caller supplies a new
 * dmState. UserProfileSheet is independent of the list: it shows a profile with block and report
 * actions and an optional shared-media row.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignChipVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Switching tabs only emits ChangeDmRequestTab. The highlighted chip and the shown list follow
 * dmState.tab, so a caller that ignores the intent leaves the view unchanged.
 */
@Composable
internal fun DmRequestsContent(
    dmState: DmRequestsState,
    onIntent: (InboxIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Tab row (Incoming / Outgoing)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Both chips format the size of their own list into the label, whichever tab is
            // selected. With 3 incoming and 0 outgoing requests, both chips show their number at
            // once.
            PNRedesignChip(
                text = stringResource(
                    R.string.inbox_dm_incoming,
                    dmState.incomingRequests.size,
                ),
                selected = dmState.tab == DmRequestTab.INCOMING,
                onClick = { onIntent(InboxIntent.ChangeDmRequestTab(DmRequestTab.INCOMING)) },
            )
            PNRedesignChip(
                text = stringResource(
                    R.string.inbox_dm_outgoing,
                    dmState.outgoingRequests.size,
                ),
                selected = dmState.tab == DmRequestTab.OUTGOING,
                onClick = { onIntent(InboxIntent.ChangeDmRequestTab(DmRequestTab.OUTGOING)) },
            )
        }

        // The loading flag replaces only the list area. The chips above stay visible and clickable
        // during a load.
        if (dmState.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                PNRedesignLoadingIndicator()
            }
        } else {
            // Any tab value other than INCOMING selects the outgoing list. The same check picks
            // the empty message and the isIncoming flag below, so all three stay consistent.
            val requests =
                if (dmState.tab == DmRequestTab.INCOMING) dmState.incomingRequests
                else dmState.outgoingRequests

            if (requests.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (dmState.tab == DmRequestTab.INCOMING)
                            stringResource(R.string.inbox_no_incoming_requests)
                        else stringResource(R.string.inbox_no_outgoing_requests),
                        style = PNRedesignTypography.infoNote,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by request id so that item identity survives list updates.
                    // Compose's lazy lists throw on duplicate keys, so ids must be unique within
                    // each list. All three callbacks are passed in, and the card decides which of
                    // them a button can reach.
                    items(requests, key = { it.id }) { request ->
                        DmRequestCard(
                            request = request,
                            isIncoming = dmState.tab == DmRequestTab.INCOMING,
                            onAccept = { onIntent(InboxIntent.AcceptDmRequest(request.id)) },
                            onReject = { onIntent(InboxIntent.RejectDmRequest(request.id)) },
                            onCancel = { onIntent(InboxIntent.CancelDmRequest(request.id)) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one request for either side. isIncoming decides whose name and avatar appear and which
 * buttons can show.
 */
@Composable
fun DmRequestCard(
    request: DmRequestUi,
    isIncoming: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onCancel: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Avatar + Name
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The counterpart is the sender for incoming requests and the recipient for
                // outgoing ones. ifBlank { null } makes a blank value fall through like a null, so
                // the chain tries the display name, then the username, then the generic user
                // string. For example, a display name of "  " with a username of "user42" shows
                // "user42".
                val displayName =
                    if (isIncoming) request.fromDisplayName?.ifBlank { null }
                        ?: request.fromUsername?.ifBlank { null }
                        ?: stringResource(R.string.inbox_user)
                    else request.toDisplayName?.ifBlank { null }
                        ?: request.toUsername?.ifBlank { null }
                        ?: stringResource(R.string.inbox_user)
                val avatarUrl =
                    if (isIncoming) request.fromAvatarUrl
                    else request.toAvatarUrl

                // The level is fixed at 1 on cards, unlike the profile sheet, which passes the
                // user's level.
                PNAvatar(
                    avatarUrl = avatarUrl,
                    displayName = displayName,
                    level = 1,
                    size = 40.dp,
                )
                Spacer(Modifier.width(10.dp))
                // The weight lets the name column take the remaining width, which pushes the
                // status chip to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = displayName,
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // createdAt is shown exactly as stored; no date formatting happens here.
                    Text(
                        text = request.createdAt,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }

                // Status
                val statusText = when (DmRequestStatus.from(request.status)) {
                    // DmRequestStatus.from parses the raw status string. A value it maps to
                    // UNKNOWN is shown verbatim instead of as a localized label, so an unmapped
                    // status still displays.
                    DmRequestStatus.PENDING -> stringResource(R.string.inbox_status_pending)
                    DmRequestStatus.ACCEPTED -> stringResource(R.string.inbox_status_accepted)
                    DmRequestStatus.REJECTED -> stringResource(R.string.inbox_status_rejected)
                    DmRequestStatus.CANCELLED -> stringResource(R.string.inbox_status_cancelled)
                    DmRequestStatus.UNKNOWN -> request.status
                }
                PNRedesignChip(
                    text = statusText,
                    variant = PNRedesignChipVariant.Status,
                )
            }

            // Intro Text
            if (!request.introText.isNullOrBlank()) {
                // The intro block, including its spacer, appears only for non-blank text. Long
                // intros are cut to three lines with an ellipsis.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = request.introText,
                    style = PNRedesignTypography.infoNote,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Pending actions
            if (DmRequestStatus.from(request.status) == DmRequestStatus.PENDING) {
                // The status is parsed again here. Only PENDING gets buttons, so accepted,
                // rejected, cancelled and unknown requests are read-only.
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Incoming requests offer accept and reject, and outgoing requests offer only
                    // cancel. As a result, onCancel is never reachable from an incoming card, and
                    // onAccept and onReject are never reachable from an outgoing one.
                    if (isIncoming) {
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_accept),
                            onClick = onAccept,
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                        )
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_reject),
                            onClick = onReject,
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    } else {
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_cancel_request),
                            onClick = onCancel,
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }
            }
        }
    }
}

// ─── User Profile Sheet ────────────────────────────────────────────────────────

// ProfileSheetUser is declared in ProfileSheetUser.kt.

@Composable
fun UserProfileSheet(
    user: ProfileSheetUser,
    onDismiss: () -> Unit,
    onBlock: (String) -> Unit,
    onReport: () -> Unit,
    /**
     * Optional: opens the shared-media screen. When null, the shared-media
     * row is hidden.
     */
    onOpenSharedMedia: (() -> Unit)? = null,
) {
    // The sheet itself only reports dismissal. The block and report buttons below do not close it,
    // so the caller decides whether to hide the sheet after those actions.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The name uses the same blank-skipping chain as the cards. When level is null, the
            // avatar below still receives level 1.
            val displayName = user.displayName?.ifBlank { null }
                ?: user.username?.ifBlank { null }
                ?: stringResource(R.string.inbox_user)

            // Avatar (groß, mit Level-Ring)
            PNAvatar(
                avatarUrl = user.avatarUrl,
                displayName = displayName,
                level = user.level ?: 1,
                size = 72.dp,
                showLevelBadge = true,
            )

            Spacer(Modifier.height(12.dp))

            // Name
            Text(
                text = displayName,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold,
            )

            // Username
            if (!user.username.isNullOrBlank()) {
                // The handle shows whenever a username exists, even if the name above already fell
                // back to it. With no display name and the username "user42", both "user42" and
                // "@user42" appear.
                Text(
                    text = "@${user.username}",
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }

            // Level
            if (user.level != null) {
                Spacer(Modifier.height(4.dp))
                // The level line is hidden when level is null, although the avatar is still given
                // 1 as its level.
                Text(
                    text = stringResource(R.string.inbox_level, user.level),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.accent,
                )
            }

            Spacer(Modifier.height(20.dp))

            // "Shared Media" entry, only rendered when the caller supplied
            // onOpenSharedMedia.
            if (onOpenSharedMedia != null) {
                // This divider exists only with the shared-media row. The divider further down is
                // always drawn, so the row sits between two dividers.
                androidx.compose.material3.HorizontalDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onOpenSharedMedia)
                        .padding(horizontal = 4.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.inbox_shared_media_row_label),
                        style = PNRedesignTypography.label,
                        color = PNSemanticTheme.colors.textPrimary,
                        fontWeight = FontWeight.Medium,
                    )
                    // A trailing chevron marks the row as navigable; the whole row, not just the
                    // label, is clickable.
                    Text(
                        text = "›",
                        style = PNRedesignTypography.label,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }
            }

            // Always drawn, this divider separates the profile details, or the shared-media row,
            // from the action buttons.
            androidx.compose.material3.HorizontalDivider()

            Spacer(Modifier.height(8.dp))

            // Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // Block passes user.userId to its callback. Report passes nothing, so the caller
                // has to know which user the sheet is showing.
                PNRedesignButton(
                    text = stringResource(com.raldenor.core.common.R.string.inbox_block),
                    onClick = { onBlock(user.userId) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
                PNRedesignButton(
                    text = stringResource(com.raldenor.core.common.R.string.inbox_report),
                    onClick = onReport,
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }

            // Bottom spacing keeps the action buttons clear of the sheet's lower edge.
            Spacer(Modifier.height(16.dp))
        }
    }
}
