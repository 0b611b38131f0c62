/*
 * Draws the inbox's modal layer: the forward picker, group create and group info, new direct chat,
 * block and report dialogs, conversation actions, mute duration, user profile and shared media
 * overlays. Each overlay depends only on fields of the state objects passed in, and each is
 * checked with its own if, so more than one can be composed at once. None of them keeps local
 * state; every button, pick or dismissal is sent upward through onIntent. Closing an overlay
 * therefore relies on whoever handles the intent clearing the matching flag.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * Stateless. It reads flags and targets and emits InboxIntent values, and the caller must
 * recompose it with updated state for any dialog to close or change.
 */
@Composable
fun InboxDialogs(
    dialogsState: DialogsState,
    moderationState: ModerationState,
    profileSheetState: ProfileSheetState,
    referralState: ReferralState,
    searchState: SearchState,
    directConversationState: DirectConversationState,
    currentMessengerId: String?,
    suggestedDirectUserIds: List<String>,
    selectedConversation: ConversationUi?,
    conversations: List<ConversationUi>,
    groupCreateState: GroupCreateState,
    groupInfoState: GroupInfoState,
    forwardPickerState: ForwardPickerState,
    sharedMediaState: SharedMediaState,
    onIntent: (InboxIntent) -> Unit,
) {
    // The picked item from conversations is handed straight to ConfirmForward; dismissing sends
    // only DismissForwardPicker.
    if (forwardPickerState.show) {
        ForwardPickerSheet(
            conversations = conversations,
            onPick = { onIntent(InboxIntent.ConfirmForward(it)) },
            onDismiss = { onIntent(InboxIntent.DismissForwardPicker) },
        )
    }
    if (groupCreateState.show) {
        CreateGroupDialog(groupCreateState, onIntent)
    }
    // The group info sheet needs a selected conversation whose type is exactly "group", so a
    // direct chat never shows it even when groupInfoState.show is true.
    if (groupInfoState.show && selectedConversation != null && selectedConversation.type == "group") {
        GroupInfoSheet(selectedConversation, groupInfoState, onIntent)
    }
    if (dialogsState.showCreateDirectDialog) {
        CreateDirectDialog(
            referralState = referralState,
            searchState = searchState,
            directConversationState = directConversationState,
            currentMessengerId = currentMessengerId,
            suggestedDirectUserIds = suggestedDirectUserIds,
            onIntent = onIntent,
        )
    }
    // The dialog appears only with a selected conversation. The user to block is its first
    // participant id, or an empty string if the list is empty.
    if (dialogsState.showBlockDialog && selectedConversation != null) {
        val otherUserId = selectedConversation.participantUserIds.firstOrNull().orEmpty()
        PNRedesignDialog(
            onDismissRequest = { onIntent(InboxIntent.DismissBlockDialog) },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(com.raldenor.core.common.R.string.inbox_block),
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                    onClick = {
                        // No other participant means there is nobody to block
                        if (otherUserId.isNotBlank()) {
                            // Confirming sends BlockUser but does not dismiss the dialog itself.
                            // If otherUserId is blank, the tap does nothing and the dialog stays
                            // open.
                            onIntent(InboxIntent.BlockUser(otherUserId))
                        }
                    },
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_cancel),
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    onClick = { onIntent(InboxIntent.DismissBlockDialog) },
                )
            },
            title = { Text(stringResource(R.string.inbox_block_user_title)) },
            text = { Text(stringResource(R.string.inbox_block_user_message)) },
        )
    }

    // Send is enabled only while reportReason has non-whitespace text. For example, "   " keeps it
    // disabled, and the report is filed against the selected conversation's id.
    if (dialogsState.showReportDialog && selectedConversation != null) {
        PNRedesignDialog(
            onDismissRequest = { onIntent(InboxIntent.DismissReportDialog) },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_send),
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                    enabled = moderationState.reportReason.isNotBlank(),
                    onClick = { onIntent(InboxIntent.ReportConversation(selectedConversation.id, moderationState.reportReason)) },
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_cancel),
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    onClick = { onIntent(InboxIntent.DismissReportDialog) },
                )
            },
            title = { Text(stringResource(R.string.inbox_report_conversation_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                    Text(stringResource(R.string.inbox_report_reason_label))
                    // The field shows moderationState.reportReason and sends every edit as
                    // ReportReasonChanged, so typed text appears only once the state echoes it
                    // back.
                    PNRedesignTextField(
                        value = moderationState.reportReason,
                        onValueChange = { onIntent(InboxIntent.ReportReasonChanged(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = stringResource(R.string.inbox_report_reason_hint),
                        singleLine = false,
                        minLines = 3,
                    )
                }
            },
        )
    }

    // The id is copied into a local val so the null check below smart-casts it for use in the
    // find.
    val actionsTargetId = dialogsState.conversationActionsTargetId
    if (dialogsState.showConversationActionsSheet && actionsTargetId != null) {
        // If the target id no longer matches any loaded conversation, nothing is drawn, even
        // though the sheet flag stays set.
        val targetConversation = conversations.find { it.id == actionsTargetId }
        if (targetConversation != null) {
            ConversationActionsSheet(
                conversation = targetConversation,
                onDismiss = { onIntent(InboxIntent.HideConversationActionsSheet) },
                onIntent = onIntent,
            )
        }
    }

    // The sheet needs both the flag and a target id, and each chosen duration is sent together
    // with that conversation id.
    if (dialogsState.showMuteDurationSheet && dialogsState.muteTargetConversationId != null) {
        MuteDurationSheet(
            onDismiss = { onIntent(InboxIntent.HideMuteDurationSheet) },
            onSelectDuration = { duration ->
                onIntent(InboxIntent.MuteWithDuration(dialogsState.muteTargetConversationId, duration))
            },
        )
    }

    // The profile sheet needs a loaded user and the show flag, so a user kept after the sheet is
    // hidden draws nothing.
    profileSheetState.user?.let { user ->
        if (profileSheetState.show) {
            // Block and report both dismiss the profile before acting. Report only raises the
            // report dialog, which then files against the selected conversation, so it shows
            // nothing when none is selected. Shared media does nothing without a selected
            // conversation and leaves the profile open.
            UserProfileSheet(
                user = user,
                onDismiss = { onIntent(InboxIntent.DismissUserProfile) },
                onBlock = { userId ->
                    onIntent(InboxIntent.DismissUserProfile)
                    onIntent(InboxIntent.BlockUser(userId))
                },
                onReport = {
                    onIntent(InboxIntent.DismissUserProfile)
                    onIntent(InboxIntent.ShowReportDialog)
                },
                onOpenSharedMedia = {
                    selectedConversation?.id?.let { conversationId ->
                        onIntent(InboxIntent.OpenSharedMedia(conversationId))
                    }
                },
            )
        }
    }

    // Shared media has no separate show flag, so a non-null conversationId alone keeps the sheet
    // visible.
    if (sharedMediaState.conversationId != null) {
        SharedMediaSheet(sharedMediaState, onIntent)
    }

}
