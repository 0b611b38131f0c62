/*
 * Renders a full-screen, two-step dialog for creating a group chat, driven entirely by a
 * GroupCreateState passed in from outside. The composables hold no state of their own: the step,
 * search query, results, selection, group name and creating flag are all read from that state.
 * Every user action goes out as an InboxIntent through onIntent, so the screen changes only after
 * the handler produces a new state. Step 1 searches for and toggles participants, step 2 names the
 * group, and a bottom button bar moves between the steps or sends CreateGroup.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Top-level entry point that picks the step's content and the matching buttons from
 * groupCreateState.step. Both step composables receive the same state and callback.
 */
@Composable
fun CreateGroupDialog(
    groupCreateState: GroupCreateState,
    onIntent: (InboxIntent) -> Unit,
) {
    // Taps outside do not close the dialog, but a back press still reaches onDismissRequest and
    // sends CloseCreateGroupDialog. Turning off the platform default width lets the Surface fill
    // the whole screen.
    Dialog(
        onDismissRequest = { onIntent(InboxIntent.CloseCreateGroupDialog) },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = PNSemanticTheme.colors.canvas,
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // First step picks participants, the second names the group
                Box(modifier = Modifier.weight(1f)) {
                    // Only step 1 shows the picker, and any other value shows the naming step,
                    // including 0 or 3. The weighted Box takes all height left over after the
                    // button row, which keeps the buttons pinned to the bottom.
                    when (groupCreateState.step) {
                        1 -> Step1SelectParticipants(state = groupCreateState, onIntent = onIntent)
                        else -> Step2GroupName(state = groupCreateState, onIntent = onIntent)
                    }
                }
                // The picker moves on to the name; the naming step goes back or creates the group.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    // This mirrors the when above it, so the buttons always match the content
                    // shown. Step 1 gets Next, and every other step gets Back and Create.
                    if (groupCreateState.step == 1) {
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_next),
                            onClick = { onIntent(InboxIntent.GroupNextStep) },
                            size = PNRedesignButtonSize.Sm,
                        )
                    } else {
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_back),
                            onClick = { onIntent(InboxIntent.GroupPrevStep) },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                        // While isCreating is true, the button is disabled and shows a spinner, so
                        // repeated taps cannot send another CreateGroup. Back stays enabled during
                        // that time.
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_group_create),
                            onClick = { onIntent(InboxIntent.CreateGroup) },
                            size = PNRedesignButtonSize.Sm,
                            enabled = !groupCreateState.isCreating,
                            isLoading = groupCreateState.isCreating,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the search field, then a chip row of already selected users, then exactly one of four
 * areas: spinner, hint, not-found text, or the results list.
 */
@Composable
private fun Step1SelectParticipants(
    state: GroupCreateState,
    onIntent: (InboxIntent) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each keystroke sends GroupParticipantQueryChanged. The field displays
        // state.participantQuery, so typed text appears only once the handler writes the new query
        // back.
        PNRedesignTextField(
            value = state.participantQuery,
            onValueChange = { onIntent(InboxIntent.GroupParticipantQueryChanged(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = "Поиск по имени или @handle…",
            singleLine = true,
        )

        // The chip row and its divider take no space until at least one participant is selected.
        if (state.selectedParticipants.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by id so chips keep their identity when one in the middle is
                // removed, and the lazy list requires these keys to be unique. Removing a chip
                // sends the same toggle intent as tapping the user's row, so the handler must
                // treat an already selected user as a removal.
                items(state.selectedParticipants, key = { it.id }) { user ->
                    ParticipantChip(
                        user = user,
                        onRemove = { onIntent(InboxIntent.GroupToggleParticipant(user)) },
                    )
                }
            }
            HorizontalDivider(color = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.1f))
        }

        when {
            // Branch order matters here. Loading is checked first, so the spinner replaces any
            // results still left over from an earlier query.
            state.isSearchingParticipants -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                }
            }
            // A blank query with no results shows the search hint. Blank includes whitespace only,
            // so a query of "  " lands here rather than in the not-found branch.
            state.participantResults.isEmpty() && state.participantQuery.isBlank() -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Введите имя или @handle для поиска",
                        color = PNSemanticTheme.colors.textMuted,
                        textAlign = TextAlign.Center,
                        style = PNRedesignTypography.infoNote,
                    )
                }
            }
            // A non-blank query with an empty result list shows the not-found text. The
            // isSearchingParticipants test always holds here, because the first branch already
            // caught that case.
            state.participantResults.isEmpty() && state.participantQuery.isNotBlank() && !state.isSearchingParticipants -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Пользователи не найдены",
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.infoNote,
                    )
                }
            }
            else -> {
                // Reached only when results are non-empty, whatever the query holds. For example,
                // results still present after the query is cleared are listed instead of the hint.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Selection is matched by id rather than object equality, so a result counts
                    // as selected even if its object differs from the stored one. Each row scans
                    // the whole selection.
                    items(state.participantResults, key = { it.id }) { user ->
                        ParticipantRow(
                            user = user,
                            isSelected = state.selectedParticipants.any { it.id == user.id },
                            onClick = { onIntent(InboxIntent.GroupToggleParticipant(user)) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Second step: a read-only summary of the chosen participants above the group name field.
 */
@Composable
private fun Step2GroupName(
    state: GroupCreateState,
    onIntent: (InboxIntent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // With nothing selected, the summary is skipped entirely. Otherwise, three users A, B and
        // C give a count of 3 followed by "A, B, C", joined in selection order.
        if (state.selectedParticipants.isNotEmpty()) {
            val participantCount = state.selectedParticipants.size
            val participantNames = state.selectedParticipants.joinToString(", ") { it.displayName }
            Text(
                text = "Участники ($participantCount): $participantNames",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.infoNote,
            )
        }

        // Works like the search field: each edit sends GroupCreateNameChanged, and the shown text
        // is state.groupName as returned by the handler.
        PNRedesignTextField(
            value = state.groupName,
            onValueChange = { onIntent(InboxIntent.GroupCreateNameChanged(it)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = "Название группы",
            singleLine = true,
        )
    }
}

@Composable
private fun ParticipantChip(
    user: DirectUserSuggestionUi,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(PNSemanticTheme.colors.surface)
            .padding(start = 6.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The level is fixed at 1 and the badge is hidden, so the chip shows only the avatar image
        // or the name-based fallback.
        PNAvatar(avatarUrl = user.avatarUrl, displayName = user.displayName, level = 1, size = 20.dp, showLevelBadge = false)
        Text(
            text = user.username?.let { "@$it" } ?: user.displayName,
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.hint,
        )
        // Only this 16dp icon is clickable, so tapping the chip's label does not remove the user.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Убрать",
            modifier = Modifier
                .size(16.dp)
                .clickable(onClick = onRemove),
            tint = PNSemanticTheme.colors.textMuted,
        )
    }
}

/**
 * One search result. The whole row, padding included, is the tap target that toggles selection,
 * and a check mark marks selected users.
 */
@Composable
private fun ParticipantRow(
    user: DirectUserSuggestionUi,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        PNAvatar(avatarUrl = user.avatarUrl, displayName = user.displayName, level = 1, size = 40.dp, showLevelBadge = false)
        // The weighted column takes all width not used by the avatar and check icon, so long names
        // push against the icon instead of past it.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = user.displayName,
                color = PNSemanticTheme.colors.textPrimary,
                style = PNRedesignTypography.blockName,
            )
            // The handle line appears only when username is non-null, so rows without one are
            // shorter.
            if (user.username != null) {
                Text(
                    text = "@${user.username}",
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        }
        // When the user is not selected, nothing takes the icon's place. The weighted column then
        // spreads to the row's end.
        if (isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Выбран",
                modifier = Modifier.size(20.dp),
                tint = PNSemanticTheme.colors.accent,
            )
        }
    }
}
