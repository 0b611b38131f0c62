/*
 * Renders a modal bottom sheet with a conversation's group details and actions, plus two dialogs
 * layered over it. Every user action becomes an InboxIntent passed to onIntent; the sheet holds no
 * group data of its own. The leave confirmation is tracked in local remembered state. The
 * add-member dialog is driven entirely by GroupInfoState, so it opens, closes and shows progress
 * only when the caller's state changes. Leaving sends LeaveGroup before DismissGroupInfoSheet, in
 * that order.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Draws the sheet for one conversation. Dismissal, navigation to shared media and membership
 * changes are all reported through onIntent rather than handled here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupInfoSheet(
    conversation: ConversationUi,
    groupInfoState: GroupInfoState,
    onIntent: (InboxIntent) -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The leave confirmation lives in remember, unlike the add-member dialog, so it resets to
    // hidden whenever this composable leaves composition.
    var showLeaveConfirm by remember { mutableStateOf(false) }

    // Swiping down or tapping the scrim sends the dismiss intent. The caller decides whether the
    // sheet actually disappears by no longer composing it.
    ModalBottomSheet(
        onDismissRequest = { onIntent(InboxIntent.DismissGroupInfoSheet) },
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.inbox_group_info_title),
                style = PNRedesignTypography.sectionTitle,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            // Falls back to the conversation title when groupName is null.
            Text(
                text = conversation.groupName ?: conversation.title,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold,
            )
            // When memberCount is null the line is omitted. Otherwise count is passed twice: once
            // to pick the plural form and once as the format argument, so 1 selects the singular
            // string and 5 selects the plural one with 5 inserted.
            conversation.memberCount?.let { count ->
                Text(
                    text = pluralStringResource(R.plurals.inbox_group_members_count, count, count),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
            // clickable comes before padding, so the padded area is part of the tap target and the
            // whole row opens shared media for this conversation's id.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onIntent(InboxIntent.OpenSharedMedia(conversation.id)) }
                    .padding(horizontal = 4.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.inbox_shared_media_row_label),
                    style = PNRedesignTypography.label,
                    fontWeight = FontWeight.Medium,
                    color = PNSemanticTheme.colors.textPrimary,
                )
                // Decorative chevron in the secondary colour, pushed to the far end by
                // SpaceBetween.
                Text(
                    text = "›",
                    style = PNRedesignTypography.label,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))
            // Both buttons use weight 1f, so they split the row width equally after the gapSmall
            // spacing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Only asks for the dialog. It appears once the handler sets showAddMemberDialog
                // in groupInfoState.
                PNRedesignButton(
                    text = stringResource(R.string.inbox_group_add_member),
                    onClick = {
                        onIntent(InboxIntent.ShowAddGroupMemberDialog)
                    },
                    modifier = Modifier.weight(1f),
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
                // Leaving is not sent directly; this only opens the local confirmation dialog
                // below.
                PNRedesignButton(
                    text = stringResource(R.string.inbox_group_leave),
                    onClick = { showLeaveConfirm = true },
                    modifier = Modifier.weight(1f),
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }
            Spacer(Modifier.height(16.dp))
        }
    }

    // Composed outside the sheet content, so the dialog shows over the sheet while the flag is
    // true. Its confirm action closes itself first, then sends LeaveGroup for this conversation,
    // then asks to dismiss the whole sheet.
    if (showLeaveConfirm) {
        PNRedesignDialog(
            onDismissRequest = { showLeaveConfirm = false },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_group_leave),
                    onClick = {
                        showLeaveConfirm = false
                        onIntent(InboxIntent.LeaveGroup(conversation.id))
                        onIntent(InboxIntent.DismissGroupInfoSheet)
                    },
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_cancel),
                    onClick = { showLeaveConfirm = false },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            },
            title = { Text(stringResource(R.string.inbox_group_leave)) },
            text = { Text(stringResource(R.string.inbox_group_leave_confirm)) },
        )
    }

    // Visibility comes from groupInfoState, so both Cancel and an outside tap must go through
    // DismissAddGroupMemberDialog for the dialog to close.
    if (groupInfoState.showAddMemberDialog) {
        // Confirm is enabled only when the entered id is not blank and no add is in progress. For
        // example, "  " disables it, and so does a request already running, which also shows the
        // loading indicator instead.
        PNRedesignDialog(
            onDismissRequest = { onIntent(InboxIntent.DismissAddGroupMemberDialog) },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_add),
                    onClick = { onIntent(InboxIntent.AddGroupMember(conversation.id)) },
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                    enabled = groupInfoState.addMemberUserId.isNotBlank() && !groupInfoState.isAddingMember,
                    loading = groupInfoState.isAddingMember,
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.inbox_cancel),
                    onClick = { onIntent(InboxIntent.DismissAddGroupMemberDialog) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            },
            title = { Text(stringResource(R.string.inbox_group_add_member)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                    // Controlled field: every keystroke is sent as GroupAddMemberUserIdChanged,
                    // and the text shown is whatever addMemberUserId holds after the handler
                    // updates state.
                    PNRedesignTextField(
                        value = groupInfoState.addMemberUserId,
                        onValueChange = { onIntent(InboxIntent.GroupAddMemberUserIdChanged(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = stringResource(R.string.inbox_selected_user_id_hint),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (groupInfoState.addMemberUserId.isNotBlank() && !groupInfoState.isAddingMember) {
                                    // The keyboard Done action repeats the confirm button's guard,
                                    // so pressing Done with a blank id or during an in-flight add
                                    // sends nothing.
                                    onIntent(InboxIntent.AddGroupMember(conversation.id))
                                }
                            },
                        ),
                    )
                }
            },
        )
    }
}
