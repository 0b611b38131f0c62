/*
 * Renders the inbox's modal pickers and the new-direct-chat dialog as composables that keep no
 * screen state of their own beyond remembered UI values. MuteDurationSheet and ForwardPickerSheet
 * return a fixed duration key or a conversation id to the caller. CreateDirectDialog shows the
 * user's own messenger id, then either the chosen target or a search field. Below the field come
 * results, quick-start chips or a support fallback, chosen from referral, search and
 * direct-conversation state. Picking a person sends PickDirectUser, a raw id sends
 * DirectTargetChanged, and the caller must feed updated state back for the dialog to change.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.PNCopyableInfoRow
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.util.UUID

/**
 * Offers four mute choices. Tapping one passes its fixed key ("1h", "8h", "1d" or "forever") to
 * onSelectDuration, which must understand exactly these keys. The sheet does not close itself on
 * selection, so closing it is left to the caller. onDismiss fires only for the sheet's own dismiss
 * request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MuteDurationSheet(
    onDismiss: () -> Unit,
    onSelectDuration: (String) -> Unit,
) {
    // The default state allows the half-expanded position, unlike the forward picker, which skips
    // it.
    val sheetState = rememberModalBottomSheetState()
    val colors = LocalPNRedesignColors.current
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        // The extra bottom padding stacks on the 8dp vertical padding, so the last option sits
        // 40dp (8 + 32) above the sheet's bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = stringResource(R.string.inbox_mute_duration_title),
                style = PNRedesignTypography.sectionTitle,
                color = colors.textPrimary,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // The label comes from resources and may be localized, but the key sent is the fixed
            // literal, so translations never change what the caller receives.
            MuteDurationOption(stringResource(R.string.inbox_mute_1h), "1h", onSelectDuration)
            MuteDurationOption(stringResource(R.string.inbox_mute_8h), "8h", onSelectDuration)
            MuteDurationOption(stringResource(R.string.inbox_mute_1d), "1d", onSelectDuration)
            MuteDurationOption(stringResource(R.string.inbox_mute_forever), "forever", onSelectDuration)
        }
    }
}

/**
 * The full-width row is the tap target. The vertical padding comes after clickable, so it enlarges
 * the touch area instead of sitting outside it.
 */
@Composable
private fun MuteDurationOption(label: String, duration: String, onClick: (String) -> Unit) {
    val colors = LocalPNRedesignColors.current
    Text(
        text = label,
        style = PNRedesignTypography.blockName,
        color = colors.textPrimary,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(duration) }
            .padding(vertical = 14.dp),
    )
}

/**
 * Lists conversations to forward into and returns the tapped one's id through onPick. Like the
 * mute sheet, it leaves closing to the caller after a selection. An empty list shows only the
 * title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardPickerSheet(
    conversations: List<ConversationUi>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height, so the list is not first
    // shown half-covered.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = PNSemanticTheme.colors.surface,
    ) {
        // navigationBarsPadding keeps the last rows clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
        ) {
            Text(
                text = "Переслать в чат",
                style = PNRedesignTypography.sectionTitle,
                color = PNSemanticTheme.colors.textPrimary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
            LazyColumn {
                // Items are keyed by conversation id, so ids must be unique within the list,
                // because Compose rejects duplicate keys in a lazy list. Keys also keep each row
                // tied to its conversation when the list reorders.
                items(
                    items = conversations,
                    key = { it.id },
                ) { conv ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(conv.id) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A missing participant level falls back to 1, and the level badge is
                        // turned off for these small avatars.
                        PNAvatar(
                            avatarUrl = conv.avatarUrl,
                            displayName = conv.title,
                            level = conv.otherParticipantLevel ?: 1,
                            size = 36.dp,
                            showLevelBadge = false,
                        )
                        Spacer(Modifier.width(12.dp))
                        // Long titles are cut to one line with an ellipsis, so a row never grows
                        // taller than its single line beside the 36dp avatar.
                        Text(
                            text = conv.title,
                            style = PNRedesignTypography.blockName,
                            color = PNSemanticTheme.colors.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Dialog for opening a direct chat. Every button, field and chip only emits an InboxIntent through
 * onIntent, and the dialog shows the outcome solely through its state arguments on the next
 * recomposition. currentMessengerId is the user's own id, shown for copying.
 * suggestedDirectUserIds are bare ids offered as quick-start chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CreateDirectDialog(
    referralState: ReferralState,
    searchState: SearchState,
    directConversationState: DirectConversationState,
    currentMessengerId: String?,
    suggestedDirectUserIds: List<String>,
    onIntent: (InboxIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // Clipboard and context are captured during composition because the copy handler below runs
    // later, outside composition, where composition locals cannot be read.
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val selectedTarget = directConversationState.selectedTarget
    // Blank input counts as no query, so a field of only spaces shows the quick-start content
    // rather than the search helper.
    val hasQuery = searchState.directQuery.isNotBlank()
    // Starting is allowed when a target has been picked, or when the trimmed targetUserId parses
    // as a UUID. For example, " 123e4567-e89b-12d3-a456-426614174000 " passes after trimming,
    // while "alice" throws inside runCatching and yields false. The check reruns only when one of
    // the two keys changes.
    val canStart = remember(directConversationState.targetUserId, selectedTarget) {
        selectedTarget != null ||
            runCatching { UUID.fromString(directConversationState.targetUserId.trim()) }.isSuccess
    }
    // An outside tap and Cancel both send the same CloseCreateDirectDialog intent. Confirm is
    // disabled and shows loading while a creation runs, which also stops a double tap from sending
    // a second CreateDirectConversation.
    PNRedesignDialog(
        onDismissRequest = { onIntent(InboxIntent.CloseCreateDirectDialog) },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.inbox_start_chat),
                onClick = { onIntent(InboxIntent.CreateDirectConversation) },
                variant = PNRedesignButtonVariant.Primary3D,
                size = PNRedesignButtonSize.Sm,
                enabled = !directConversationState.isCreating && canStart,
                isLoading = directConversationState.isCreating,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.inbox_cancel),
                onClick = { onIntent(InboxIntent.CloseCreateDirectDialog) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
        title = {
            Text(
                stringResource(R.string.inbox_new_direct_title),
                style = PNRedesignTypography.sectionTitle,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                Text(
                    text = stringResource(R.string.inbox_messenger_id_title),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // onCopy is null when there is no messenger id, so no copy handler is passed.
                // Otherwise it copies the id to the clipboard as plain text and shows a short
                // toast.
                PNCopyableInfoRow(
                    label = stringResource(R.string.inbox_messenger_id_label),
                    value = currentMessengerId,
                    emptyLabel = stringResource(R.string.inbox_messenger_id_unavailable),
                    onCopy = currentMessengerId?.let { id ->
                        {
                            // The Compose clipboard API takes an AnnotatedString, and the id is
                            // wrapped without any styling.
                            clipboardManager.setText(AnnotatedString(id))
                            // The toast text is read through context because this runs in a click
                            // handler, outside composition, where stringResource cannot be called.
                            Toast.makeText(
                                context,
                                context.getString(R.string.inbox_messenger_id_copied),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    },
                )
                Text(
                    text = stringResource(R.string.inbox_messenger_id_hint),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                HorizontalDivider()
                // A chosen target replaces the whole search area. The card's change button sends
                // ClearDirectTargetSelection, which brings the search field back once the state
                // updates.
                if (selectedTarget != null) {
                    SelectedDirectTargetCard(
                        target = selectedTarget,
                        onChange = { onIntent(InboxIntent.ClearDirectTargetSelection) },
                    )
                } else {
                    // The field shows searchState.directQuery and sends each edit as
                    // DirectSearchQueryChanged. The visible text only changes once the caller
                    // updates that state.
                    PNRedesignTextField(
                        value = searchState.directQuery,
                        onValueChange = { onIntent(InboxIntent.DirectSearchQueryChanged(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.inbox_search_user_hint),
                        singleLine = true,
                    )
                    // This spinner renders alongside whichever branch follows, so earlier results
                    // stay visible while a new search runs.
                    if (searchState.isSearchingDirectUsers) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                        }
                    }
                    // Only the first matching branch of this chain renders. When a query is still
                    // searching and has no results yet, no branch matches and only the spinner
                    // shows. For example, query "ann" with isSearchingDirectUsers true and empty
                    // results shows just the spinner.
                    if (searchState.directResults.isNotEmpty()) {
                        Text(
                            text = stringResource(R.string.inbox_search_results),
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textPrimary,
                        )
                        // Capped at 120dp, so a longer result list scrolls within that height
                        // inside the dialog.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 120.dp),
                            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                        ) {
                            // Keyed by user id, which must be unique among the results. Tapping a
                            // row sends the full suggestion, name and avatar included, as
                            // PickDirectUser.
                            items(
                                items = searchState.directResults,
                                key = { it.id },
                            ) { user ->
                                DirectUserRow(
                                    user = user,
                                    onClick = { onIntent(InboxIntent.PickDirectUser(user)) },
                                )
                            }
                        }
                    } else if (hasQuery && !searchState.isSearchingDirectUsers) {
                        // Reached when a finished search with a non-blank query returned no
                        // results.
                        Text(
                            text = stringResource(R.string.inbox_search_user_helper),
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textSecondary,
                        )
                    } else if (!hasQuery && (
                            referralState.isLoading ||
                            referralState.sponsor != null ||
                            referralState.contacts.isNotEmpty() ||
                            suggestedDirectUserIds.isNotEmpty()
                        )
                    ) {
                        // The quick-start section shows when there is no query and referral data
                        // is loading, or when there is at least one sponsor, contact or suggested
                        // id to offer.
                        Text(
                            stringResource(R.string.inbox_quick_start_title),
                            style = PNRedesignTypography.hint,
                        )
                        // The spinner sits above the chips, so any chips already known stay
                        // visible while loading continues.
                        if (referralState.isLoading) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                            }
                        }
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                        ) {
                            // The name falls back from displayName to username to id. For a
                            // sponsor with no display name and username "kira", the chip uses
                            // "kira". The picked suggestion then gets "kira" as both username and
                            // displayName.
                            referralState.sponsor?.let { sponsor ->
                                PNRedesignChip(
                                    text = stringResource(R.string.inbox_sponsor_prefix, sponsor.displayName ?: sponsor.username ?: sponsor.id),
                                    onClick = {
                                        onIntent(
                                            InboxIntent.PickDirectUser(
                                                DirectUserSuggestionUi(
                                                    id = sponsor.id,
                                                    username = sponsor.username ?: sponsor.displayName,
                                                    displayName = sponsor.displayName ?: sponsor.username ?: sponsor.id,
                                                    avatarUrl = sponsor.avatarUrl,
                                                ),
                                            ),
                                        )
                                    },
                                )
                            }
                            // Contacts whose id equals the sponsor's, ignoring case, are dropped
                            // so the sponsor appears once. With no sponsor, nothing is filtered.
                            // Names fall back the same way as for the sponsor chip.
                            referralState.contacts
                                .filterNot { contact ->
                                    referralState.sponsor?.id?.equals(contact.id, ignoreCase = true) == true
                                }
                                .forEach { contact ->
                                    PNRedesignChip(
                                        text = contact.displayName ?: contact.username ?: contact.id,
                                        onClick = {
                                            onIntent(
                                                InboxIntent.PickDirectUser(
                                                    DirectUserSuggestionUi(
                                                        id = contact.id,
                                                        username = contact.username ?: contact.displayName,
                                                        displayName = contact.displayName ?: contact.username ?: contact.id,
                                                        avatarUrl = contact.avatarUrl,
                                                    ),
                                                ),
                                            )
                                        },
                                    )
                                }
                            // Suggested ids that match the sponsor or any contact are dropped,
                            // ignoring case, so each person gets a single chip. Only the raw id is
                            // known here, so it serves as the label and is sent as
                            // DirectTargetChanged rather than PickDirectUser.
                            suggestedDirectUserIds
                                .filterNot { suggestedId ->
                                    referralState.sponsor?.id?.equals(suggestedId, ignoreCase = true) == true
                                }
                                .filterNot { suggestedId ->
                                    referralState.contacts.any { it.id.equals(suggestedId, ignoreCase = true) }
                                }
                                .forEach { userId ->
                                    PNRedesignChip(
                                        text = userId,
                                        onClick = { onIntent(InboxIntent.DirectTargetChanged(userId)) },
                                    )
                                }
                        } // FlowRow close
                    } else if (!hasQuery && !referralState.isLoading) {
                        // Shown only when there is no query, no sponsor, no contacts, no suggested
                        // ids, and referral data is not loading. Tapping it sends PickDirectUser
                        // with a fixed id and username, and its display name is the chip's own
                        // label text.
                        PNRedesignChip(
                            text = stringResource(R.string.inbox_support_contact),
                            onClick = {
                                val supportSubtitle = context.getString(R.string.inbox_support_contact)
                                onIntent(
                                    InboxIntent.PickDirectUser(
                                        DirectUserSuggestionUi(
                                            id = "569596ef-58e9-4420-8ca4-6ae252bd1a2d",
                                            username = "HELPDESK",
                                            displayName = supportSubtitle,
                                            avatarUrl = null,
                                        ),
                                    ),
                                )
                            },
                        )
                        // Appears only together with the support chip, in the same case of no
                        // query and nothing to suggest.
                        Text(
                            text = stringResource(R.string.inbox_no_contacts_hint),
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textMuted,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                }
            }
        },
    )
}

/**
 * Shows the picked target's avatar, name line and raw id, plus a button that calls onChange so the
 * caller can clear the selection.
 */
@Composable
private fun SelectedDirectTargetCard(
    target: DirectTargetPreviewUi,
    onChange: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                // The arguments are positional, so their meaning follows PNAvatar's parameter
                // order. The name passed falls back from displayName to username to id.
                PNAvatar(
                    target.avatarUrl,
                    target.displayName ?: target.username ?: target.id,
                    1,
                    Modifier,
                    40.dp,
                    false,
                )
                // weight(1f) gives the text column the width left beside the avatar, so long names
                // wrap or ellipsize within the card.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = stringResource(R.string.inbox_selected_contact_title),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = when {
                            // With a username, the line reads name then handle. displayName "Kira"
                            // with username "kira" gives "Kira (@kira)", and a missing displayName
                            // gives "kira (@kira)". Without a username, the display name is shown
                            // alone. With neither, the generic resource text appears.
                            target.username != null -> buildString {
                                append(target.displayName ?: target.username)
                                append(" (@")
                                append(target.username)
                                append(")")
                            }
                            target.displayName != null -> target.displayName
                            else -> stringResource(R.string.inbox_selected_contact_generic)
                        },
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(2.dp))
                    // The raw id is always shown in a monospace font, capped at two lines with an
                    // ellipsis.
                    Text(
                        text = target.id,
                        style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                        color = PNSemanticTheme.colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Aligned to the end of the column. Tapping it only calls onChange, which
            // CreateDirectDialog maps to ClearDirectTargetSelection.
            PNRedesignButton(
                text = stringResource(R.string.inbox_change_target),
                onClick = onChange,
                modifier = Modifier.align(Alignment.End),
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

/**
 * One search result row. The whole row is the tap target, and the trailing label only marks it as
 * selectable.
 */
@Composable
private fun DirectUserRow(
    user: DirectUserSuggestionUi,
    onClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        // Positional arguments again, here at 24dp. displayName is passed without a fallback,
        // since the Text below uses it directly as a non-null String.
        PNAvatar(
            user.avatarUrl,
            user.displayName,
            1,
            Modifier,
            24.dp,
            false,
        )
        Column(modifier = Modifier.weight(1f)) {
            // A blank username is treated like a missing one. displayName "Kira" with username ""
            // shows "Kira", while username "kira" shows "Kira (@kira)".
            Text(
                text = user.username
                    ?.takeIf { it.isNotBlank() }
                    ?.let { username -> "${user.displayName} (@$username)" }
                    ?: user.displayName,
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
            )
            // The id is shown in monospace under the name, so rows with equal display names still
            // differ visibly.
            Text(
                text = user.id,
                style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                color = PNSemanticTheme.colors.textSecondary,
            )
        }
        Text(
            text = stringResource(R.string.inbox_select_action),
            style = PNRedesignTypography.hint,
            color = colors.primaryCyan,
        )
    }
}
