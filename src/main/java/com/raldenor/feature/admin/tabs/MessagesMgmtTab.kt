/*
 * Shows the admin list of managed in-app messages and a dialog for creating a new one, reading
 * everything it displays from a single AdminState. User actions such as refresh, create, toggling
 * a message's active flag, editing a form field, choosing a segment, submitting or closing the
 * dialog become AdminIntent values passed to onIntent. The state holder must apply these intents
 * and emit a new state before anything on screen changes, because text fields, switches and chips
 * show only state values. MessagesMgmtTab draws the header and list and shows CreateMessageDialog
 * while state.showCreateMessageDialog is true. MessageCard and SegmentSelector are internal, so
 * other screens in the module can reuse them.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.CreateMessageField
import com.raldenor.feature.admin.ManagedMessage
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.SegmentItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal val ActionButtonWidth = 144.dp
/**
 * Fixed width of the header's Create button, so the weighted title takes whatever horizontal space
 * is left.
 */
private val FilterButtonWidth = 128.dp

@Composable
fun MessagesMgmtTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    // Read once from the composition local and shared by all the header and list colours below.
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Header ────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The message count is converted to a string before formatting, so the resource's
            // placeholder must accept a string; with 3 messages it receives "3". weight(1f) makes
            // the title fill the row and keeps both buttons against the right edge.
            Text(
                text = stringResource(R.string.admin_messages_title, state.managedMessages.size.toString()),
                style = PNRedesignTypography.blockName,
                color = colors.primaryCyan,
                modifier = Modifier.weight(1f),
            )
            // Requests a reload of the list; it is disabled while managedMessagesLoading is true,
            // so a tap cannot start a second load during one already running.
            IconButton(
                onClick = { onIntent(AdminIntent.LoadManagedMessages) },
                enabled = !state.managedMessagesLoading,
            ) {}
            // Only sends an intent; the dialog appears once the state holder sets
            // showCreateMessageDialog.
            PNRedesignButton(
                text = stringResource(R.string.admin_common_create),
                onClick = { onIntent(AdminIntent.ShowCreateMessageDialog) },
                modifier = Modifier.width(FilterButtonWidth),
            )
        }

        Spacer(Modifier.height(12.dp))

        // Loading is checked first, so the spinner replaces both the empty note and the list, even
        // if stale messages are still in state.
        if (state.managedMessagesLoading) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        } else if (state.managedMessages.isEmpty()) {
            Text(
                text = stringResource(R.string.admin_messages_empty),
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
            )
        } else {
            // Items are keyed by message id, so each card keeps its identity when the list is
            // reloaded or reordered; ids must be unique, because Compose rejects duplicate keys in
            // a lazy list.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The toggle sends the message id with the requested value; the card's switch
                // keeps showing message.isActive until the state holder updates that message.
                items(state.managedMessages, key = { it.id }) { message ->
                    MessageCard(
                        message = message,
                        onToggleActive = { active ->
                            onIntent(AdminIntent.ToggleMessageActive(message.id, active))
                        },
                        onDelete = { },
                    )
                }
            }
        }
    }

    // ── Create Message Dialog ─────────────────────
    if (state.showCreateMessageDialog) {
        // Every form field shares one update intent that carries a CreateMessageField tag with the
        // field's full new text, while the dismissible flag and the segment each have their own
        // intent.
        CreateMessageDialog(
            state = state,
            onDismiss = { onIntent(AdminIntent.DismissCreateMessageDialog) },
            onFieldChange = { field, value ->
                onIntent(AdminIntent.UpdateCreateMessageField(field, value))
            },
            onDismissibleChange = { onIntent(AdminIntent.SetCreateMessageDismissible(it)) },
            onSegmentSelect = { onIntent(AdminIntent.SetCreateMessageTargetSegment(it)) },
            onCreate = { onIntent(AdminIntent.CreateInAppMessage) },
        )
    }
}

/**
 * Formats epoch milliseconds in the device's default time zone; Locale.US keeps the digits ASCII.
 * With UTC as the zone, 0 gives "1970-01-01 00:00". A new SimpleDateFormat is made on each call
 * because instances are not thread-safe and are not shared here.
 */
private fun formatDate(millis: Long): String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(millis))
}

/**
 * Draws one message as a block: the title and active switch, a two-line body preview, a
 * type/target/priority line, engagement counts and the creation time. The callbacks are passed
 * straight to the switch and the trailing icon button.
 */
@Composable
internal fun MessageCard(
    message: ManagedMessage,
    onToggleActive: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Kept to a single ellipsized line and weighted, so a long title cannot push the
                // switch out of the row.
                Text(
                    text = message.title,
                    style = PNRedesignTypography.blockName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Controlled switch: the tap value goes to onToggleActive and the thumb moves only
                // when a new message with a changed isActive arrives.
                Switch(
                    checked = message.isActive,
                    onCheckedChange = onToggleActive,
                    colors = SwitchDefaults.colors(checkedTrackColor = colors.primaryCyan),
                )
            }
            Text(
                text = message.body,
                style = PNRedesignTypography.hint,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = PNSemanticTheme.colors.textSecondary,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    // Joins three fields with " | " and puts "P" before the priority, so priority
                    // 2 ends the line with "P2"; the mono font keeps the columns even.
                    Text(
                        text = "${message.messageType} | ${message.targetType} | P${message.priority}",
                        style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                        color = colors.primaryCyan,
                    )
                    // The arguments are given in a fixed order (impressions, clicks, dismisses),
                    // which must match the placeholder order in the resource string.
                    Text(
                        text = stringResource(
                            R.string.admin_messages_views_stats,
                            message.impressions,
                            message.clicks,
                            message.dismisses,
                        ),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                    // createdAt is treated as epoch milliseconds by formatDate.
                    Text(
                        text = formatDate(message.createdAt),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }
                IconButton(onClick = onDelete) {}
            }
        }
    }
}

/**
 * Modal form for a new in-app message. It reads all its values from state and reports each change
 * upward through the callbacks, so closing and reopening shows whatever the state still holds for
 * the create fields.
 */
@Composable
private fun CreateMessageDialog(
    state: AdminState,
    onDismiss: () -> Unit,
    onFieldChange: (CreateMessageField, String) -> Unit,
    onDismissibleChange: (Boolean) -> Unit,
    onSegmentSelect: (String?) -> Unit,
    onCreate: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // onDismissRequest fires on back press or a tap outside the dialog, and it is the same
    // callback the Cancel button uses.
    Dialog(onDismissRequest = onDismiss) {
        PNRedesignBlock(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.admin_messages_create_iam_title),
                    style = PNRedesignTypography.blockName,
                    color = colors.primaryCyan,
                )
                // Each keystroke sends the field tag and the whole new value; the text field shows
                // state.createMessageTitle, so typing is visible only after the state holder
                // stores it.
                PNRedesignTextField(
                    label = stringResource(R.string.admin_messages_label_title),
                    value = state.createMessageTitle,
                    onValueChange = { onFieldChange(CreateMessageField.TITLE, it) },
                    placeholder = stringResource(R.string.admin_messages_placeholder_title),
                )
                PNRedesignTextField(
                    label = stringResource(R.string.admin_messages_label_body),
                    value = state.createMessageBody,
                    onValueChange = { onFieldChange(CreateMessageField.BODY, it) },
                    placeholder = stringResource(R.string.admin_messages_placeholder_body),
                )
                PNRedesignTextField(
                    label = stringResource(R.string.admin_messages_label_primary_cta),
                    value = state.createPrimaryButtonText,
                    onValueChange = { onFieldChange(CreateMessageField.PRIMARY_BUTTON_TEXT, it) },
                    placeholder = stringResource(R.string.admin_messages_placeholder_primary_cta),
                )
                PNRedesignTextField(
                    label = stringResource(R.string.admin_messages_label_secondary_cta),
                    value = state.createSecondaryButtonText,
                    onValueChange = { onFieldChange(CreateMessageField.SECONDARY_BUTTON_TEXT, it) },
                    placeholder = stringResource(R.string.admin_messages_placeholder_secondary_cta),
                )
                // Labelled as a route but stored in the PRIMARY_BUTTON_ACTION field, so the value
                // is the action for the primary button.
                PNRedesignTextField(
                    label = stringResource(R.string.admin_messages_label_route),
                    value = state.createPrimaryButtonAction,
                    onValueChange = { onFieldChange(CreateMessageField.PRIMARY_BUTTON_ACTION, it) },
                    placeholder = stringResource(R.string.admin_messages_placeholder_route),
                )
                Spacer(Modifier.height(4.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = stringResource(R.string.admin_messages_label_dismissible),
                        style = PNRedesignTypography.hint,
                    )
                    // Controlled by state in the same way: it flips only after the intent updates
                    // createIsDismissible.
                    Switch(
                        checked = state.createIsDismissible,
                        onCheckedChange = onDismissibleChange,
                        colors = SwitchDefaults.colors(checkedTrackColor = colors.primaryCyan),
                    )
                }
                Spacer(Modifier.height(4.dp))
                // A null createTargetSegmentId means no segment is selected; the selector can send
                // null to clear a selection.
                SegmentSelector(
                    segments = state.segments,
                    selectedSegmentId = state.createTargetSegmentId,
                    onSegmentSelected = onSegmentSelect,
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_cancel),
                        onClick = onDismiss,
                        variant = PNRedesignButtonVariant.Secondary,
                        modifier = Modifier.weight(1f),
                    )
                    // Enabled only while no create request is running and the title and body
                    // contain non-whitespace text; a body of "   " keeps it disabled. Button
                    // texts, the route and the segment may stay empty.
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_create),
                        onClick = onCreate,
                        enabled = !state.createMessageLoading &&
                            state.createMessageTitle.isNotBlank() &&
                            state.createMessageBody.isNotBlank(),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Shows a label and then either a note that no segments exist or one chip per segment. The
 * selection is controlled by the caller through selectedSegmentId.
 */
@Composable
internal fun SegmentSelector(
    segments: List<SegmentItem>,
    selectedSegmentId: String?,
    onSegmentSelected: (String?) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.admin_messaging_select_segment),
            style = PNRedesignTypography.hint,
        )
        // With no segments there are no chips, so the caller's selection can only stay as it is.
        if (segments.isEmpty()) {
            Text(
                text = stringResource(R.string.admin_messages_no_segments),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
        } else {
            // The chips sit in one plain Row with 8 dp gaps and no wrapping or scrolling.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip is selected when its id equals selectedSegmentId. Tapping the selected
                // chip sends null, and tapping any other chip sends its id, so at most one segment
                // is chosen.
                segments.forEach { segment ->
                    PNRedesignChip(
                        text = segment.name,
                        selected = selectedSegmentId == segment.id,
                        onClick = {
                            // Tapping the selected segment clears the selection
                            onSegmentSelected(if (selectedSegmentId == segment.id) null else segment.id)
                        },
                    )
                }
            }
        }
    }
}
