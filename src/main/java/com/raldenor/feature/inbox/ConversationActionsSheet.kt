/*
 * Shows a modal bottom sheet of actions for one conversation, picking each row's icon, label and
 * intent from the conversation's pinned, muted, unread and archived flags. A private row
 * composable draws every entry, and the sheet holds no state beyond the sheet state, so the caller
 * decides when it appears and reacts to the intents it emits.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.MarkEmailUnread
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Bottom sheet with the per-conversation actions (Pin / Mute /
 * Mark read-unread / Archive / Delete), laid out as menu rows.
 * Every action dismisses the sheet after sending its intent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConversationActionsSheet(
  conversation: ConversationUi,
  onDismiss: () -> Unit,
  onIntent: (InboxIntent) -> Unit,
) {
  // Remembered with default settings, so this state survives recomposition while the sheet is on
  // screen.
  val sheetState = rememberModalBottomSheetState()
  val scheme = LocalPNRedesignColors.current
  ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 24.dp, vertical = 8.dp)
        .padding(bottom = 32.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // Always shown; the intent carries the negated flag, so a pinned conversation sends
      // PinConversation(id, false) and an unpinned one sends true.
      ConversationActionItem(
        icon = Icons.Filled.PushPin,
        label = if (conversation.isPinned) {
          stringResource(R.string.inbox_actions_unpin)
        } else {
          stringResource(R.string.inbox_actions_pin)
        },
        onClick = {
          onIntent(InboxIntent.PinConversation(conversation.id, !conversation.isPinned))
          onDismiss()
        },
      )
      // Unmuting sends ToggleMute(id, false) directly, but muting does not mute here: it asks for
      // a separate duration sheet via ShowMuteDurationSheet before this sheet closes.
      if (conversation.isMuted) {
        ConversationActionItem(
          icon = Icons.AutoMirrored.Filled.VolumeUp,
          label = stringResource(R.string.inbox_actions_unmute),
          onClick = {
            onIntent(InboxIntent.ToggleMute(conversation.id, false))
            onDismiss()
          },
        )
      } else {
        ConversationActionItem(
          icon = Icons.AutoMirrored.Filled.VolumeOff,
          label = stringResource(R.string.inbox_actions_mute),
          onClick = {
            onIntent(InboxIntent.ShowMuteDurationSheet(conversation.id))
            onDismiss()
          },
        )
      }
      // Paired with the check below so that, for any count of zero or more, exactly one of the two
      // read rows appears: a count of 3 shows Mark read, a count of 0 shows Mark unread.
      if (conversation.unreadCount > 0) {
        ConversationActionItem(
          icon = Icons.Filled.Done,
          label = stringResource(R.string.inbox_actions_mark_read),
          onClick = {
            onIntent(InboxIntent.MarkConversationRead(conversation.id))
            onDismiss()
          },
        )
      }
      // Compared with 0L, so unreadCount is a Long; the check above relies on the same type.
      if (conversation.unreadCount == 0L) {
        ConversationActionItem(
          icon = Icons.Filled.MarkEmailUnread,
          label = stringResource(R.string.inbox_actions_mark_unread),
          onClick = {
            onIntent(InboxIntent.MarkConversationUnread(conversation.id))
            onDismiss()
          },
        )
      }
      // Only one of Archive or Unarchive appears, chosen by isArchived, so every conversation has
      // exactly one archive-related row.
      if (conversation.isArchived) {
        ConversationActionItem(
          icon = Icons.Filled.Unarchive,
          label = stringResource(R.string.inbox_actions_unarchive),
          onClick = {
            onIntent(InboxIntent.UnarchiveConversation(conversation.id))
            onDismiss()
          },
        )
      } else {
        ConversationActionItem(
          icon = Icons.Filled.Archive,
          label = stringResource(R.string.inbox_actions_archive),
          onClick = {
            onIntent(InboxIntent.ArchiveConversation(conversation.id))
            onDismiss()
          },
        )
      }
      // Always the last row and tinted with the theme's error color; this sheet asks for no
      // confirmation of its own before sending DeleteConversation.
      ConversationActionItem(
        icon = Icons.Filled.Delete,
        label = stringResource(R.string.inbox_actions_delete_conversation),
        onClick = {
          onIntent(InboxIntent.DeleteConversation(conversation.id))
          onDismiss()
        },
        tint = PNSemanticTheme.colors.error,
      )
    }
  }
}

/**
 * Draws one tappable menu row, applying the same tint to both icon and text; the default tint is
 * read from LocalPNRedesignColors at composition, so only the delete row overrides it.
 */
@Composable
private fun ConversationActionItem(
  icon: androidx.compose.ui.graphics.vector.ImageVector,
  label: String,
  onClick: () -> Unit,
  tint: androidx.compose.ui.graphics.Color = LocalPNRedesignColors.current.textPrimary,
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = { onClick() })
      .padding(vertical = 14.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {
    // The label doubles as the icon's contentDescription, so accessibility services read the same
    // text that is shown.
    Icon(
      imageVector = icon,
      contentDescription = label,
      modifier = Modifier.size(20.dp),
      tint = tint,
    )
    Spacer(Modifier.width(16.dp))
    Text(
      label,
      color = tint,
      style = PNRedesignTypography.blockName,
    )
  }
}
