/*
 * Renders the composer at the bottom of an inbox conversation as one vertical stack: optional
 * reply and edit banners, a typing indicator, a voice-error banner, then either the voice
 * recording bar or the text input row, and last an outbox retry strip. Each piece reads only from
 * the state objects passed in and reports user actions outward, mostly as InboxIntent values
 * through onIntent, with picking, mic permission and transfer going through their own lambdas. No
 * draft or message text is stored here; the only local state is the retry strip's short lock. The
 * text row picks its trailing button (confirm edit, send or mic) from edit mode, draft length and
 * pending attachment URLs. formatRecordingDuration turns a millisecond count into the recording
 * timer text.
 */
package com.raldenor.feature.inbox

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Above this length the counter turns error-coloured, and a non-edit draft shows the mic button
 * instead of send; e.g. 2,000 characters gives a red counter and a mic button.
 */
private const val CHAR_LIMIT_CRITICAL = 1_950
/**
 * The character counter is shown only once the text is longer than this; e.g. 1,600 characters
 * shows a counter in secondary colour, 1,500 shows none.
 */
private const val CHAR_LIMIT_WARNING = 1_500

/**
 * The Column's child order is the on-screen order. Each banner appears only when its own state
 * field is set, so several can show at once. Callbacks built here are wrapped in
 * remember(onIntent), so a new lambda is made only when onIntent itself changes.
 */
@Composable
fun MessageInputBar(
    draftState: DraftInputState,
    editState: EditMessageState,
    presenceState: PresenceState,
    voiceState: VoiceRecordingState,
    outboxState: OutboxQueueState,
    conversationId: String,
    onIntent: (InboxIntent) -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit = {},
    onRequestMicPermission: () -> Unit,
    modifier: Modifier = Modifier,
    onTransferClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier,
    ) {
        // Reply-to indicator
        draftState.replyToMessage?.let { replyMsg ->
            ReplyToPreview(
                message = replyMsg,
                onCancel = remember(onIntent) { { onIntent(InboxIntent.ClearReplyTo) } },
            )
        }

        // Edit mode indicator
        if (editState.editingMessageId != null) {
            // Checked separately from the reply preview, so a reply banner and an edit banner can
            // both be visible at the same time.
            EditModeIndicator(
                editingText = editState.editingMessageText,
                onCancel = remember(onIntent) { { onIntent(InboxIntent.CancelEditMessage) } },
            )
        }

        // Shown only while at least one user is listed as typing; an empty list hides it entirely.
        if (presenceState.typingUsers.isNotEmpty()) {
            InboxTypingIndicator(typingUsers = presenceState.typingUsers)
        }

        // A null or whitespace-only error shows nothing, so callers can clear the banner with
        // either value.
        if (voiceState.error != null && voiceState.error.isNotBlank()) {
            // Voice recording error display
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .background(
                        PNSemanticTheme.colors.error.copy(alpha = 0.1f),
                        RoundedCornerShape(8.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = voiceState.error,
                    modifier = Modifier.weight(1f),
                    color = PNSemanticTheme.colors.error,
                    style = PNRedesignTypography.hint,
                )
                // Dismissing only sends ClearVoiceRecordingError; the banner goes away once
                // whoever handles the intent clears voiceState.error.
                IconButton(
                    onClick = remember(onIntent) {
                        { onIntent(InboxIntent.ClearVoiceRecordingError) }
                    },
                    modifier = Modifier.size(28.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Dismiss error",
                        modifier = Modifier.size(14.dp),
                        tint = PNSemanticTheme.colors.error,
                    )
                }
            }
        }

        // While recording, the text row is not composed at all, so the draft field and its buttons
        // are hidden. Nothing here clears the draft.
        if (voiceState.isRecording) {
            VoiceRecordingBar(
                durationMs = voiceState.durationMs,
                onCancel = remember(onIntent) {
                    { onIntent(InboxIntent.CancelVoiceRecording) }
                },
                onSend = remember(onIntent) {
                    { onIntent(InboxIntent.StopVoiceRecording) }
                },
            )
        } else {
            TextInputRow(
                draftState = draftState,
                editState = editState,
                conversationId = conversationId,
                onIntent = onIntent,
                onPickImage = onPickImage,
                onPickFile = onPickFile,
                onRequestMicPermission = onRequestMicPermission,
                onTransferClick = onTransferClick,
            )
        }

        // Outbox retry strip
        if (outboxState.items.isNotEmpty()) {
            // The count is the number of queued outbox items; the strip is hidden when the queue
            // is empty.
            OutboxRetryStrip(
                count = outboxState.items.size,
                onRetry = remember(onIntent) { { onIntent(InboxIntent.RetryOutbox) } },
            )
        }
    }
}

/**
 * Shows who is being replied to and a one-line preview of what they wrote, plus a close button
 * that calls onCancel.
 */
@Composable
private fun ReplyToPreview(
    message: ChatMessageUi,
    onCancel: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(PNSemanticTheme.colors.surface.copy(alpha = 0.5f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Reply,
            contentDescription = stringResource(R.string.inbox_cd_replying_to),
            modifier = Modifier.size(18.dp),
            tint = PNSemanticTheme.colors.accent,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // Takes the first non-null of display name, username, role and short id. The elvis
            // operator skips only null, so an empty but non-null display name still wins.
            Text(
                text = message.senderDisplayName ?: message.senderUsername ?: message.senderRole ?: message.senderIdShort,
                color = PNSemanticTheme.colors.accent,
                style = PNRedesignTypography.hint,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = message.text?.takeIf { it.isNotBlank() }?.take(100)
                    ?: message.attachments.firstOrNull()?.let { att ->
                        val label = att.url.substringAfterLast('/').ifBlank { att.mimeType.ifBlank { "File" } }
                        "\uD83D\uDCCE $label"
                    }
                    ?: "",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        IconButton(onClick = onCancel, modifier = Modifier.size(28.dp)) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.inbox_cd_cancel_reply),
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * The edit banner always shows its label. The text being edited appears as a second, one-line row
 * only when it is not blank.
 */
@Composable
private fun EditModeIndicator(
    editingText: String,
    onCancel: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(PNSemanticTheme.colors.success.copy(alpha = 0.15f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = stringResource(R.string.inbox_cd_editing),
            modifier = Modifier.size(18.dp),
            tint = PNSemanticTheme.colors.success,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = stringResource(R.string.inbox_editing),
                color = PNSemanticTheme.colors.success,
                style = PNRedesignTypography.hint,
                fontWeight = FontWeight.SemiBold,
            )
            if (editingText.isNotBlank()) {
                Text(
                    text = editingText,
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        IconButton(onClick = onCancel, modifier = Modifier.size(28.dp)) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.inbox_cd_cancel_edit),
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * Stands in for the text row during recording: a pulsing dot, the elapsed time, and cancel and
 * send controls whose intents the caller supplies.
 */
@Composable
private fun VoiceRecordingBar(
    durationMs: Long,
    onCancel: () -> Unit,
    onSend: () -> Unit,
) {
    // The alpha runs from 1 to 0.2 over 600 ms and back (Reverse), repeating for as long as the
    // bar is composed.
    val infiniteTransition = rememberInfiniteTransition(label = "voicePulse")
    val dotAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dotAlpha",
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(PNSemanticTheme.colors.error.copy(alpha = 0.15f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pulsing red dot
        Box(
            modifier = Modifier
                .size(10.dp)
                .alpha(dotAlpha)
                .background(PNSemanticTheme.colors.error, RoundedCornerShape(5.dp)),
        )
        // The weighted spacer after the timer pushes Cancel and Send to the right edge.
        Spacer(modifier = Modifier.width(8.dp))
        // Timer
        Text(
            text = formatRecordingDuration(durationMs),
            color = PNSemanticTheme.colors.error,
            style = PNRedesignTypography.infoNote,
        )
        Spacer(modifier = Modifier.weight(1f))
        // Cancel button
        PNRedesignButton(
            text = stringResource(R.string.inbox_cancel),
            onClick = onCancel,
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
        )
        // Send button (stop recording)
        IconButton(onClick = onSend) {
            // Send here means "stop recording"; the caller maps it to StopVoiceRecording.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = stringResource(R.string.messaging_send),
                tint = PNSemanticTheme.colors.error,
            )
        }
    }
}

/**
 * Public so other screens can reuse it. Whole seconds are split into hours, minutes and seconds,
 * and Locale.US keeps ASCII digits whatever the device locale is.
 */
fun formatRecordingDuration(durationMs: Long): String {
    // Integer division drops partial seconds, so 999 ms shows "0:00". Negative durations are
    // clamped to zero rather than shown as negative time.
    val totalSeconds = (durationMs / 1_000).coerceAtLeast(0)
    val hours = totalSeconds / 3_600
    val minutes = (totalSeconds % 3_600) / 60
    val seconds = totalSeconds % 60
    // The hours field appears only from one hour up: 65,000 ms gives "1:05", and 3,725,400 ms
    // (3,725 s) gives 1 h, 2 min, 5 s, shown as "1:02:05".
    return if (hours > 0) {
        "%d:%02d:%02d".format(Locale.US, hours, minutes, seconds)
    } else {
        "%d:%02d".format(Locale.US, minutes, seconds)
    }
}

/**
 * Lays out, left to right, the attach buttons, the optional transfer button, the weighted text
 * column and the trailing action button. The text column also holds the character counter and the
 * URL-attachment panel. All text edits and sends go out as intents; the field value always comes
 * from the state passed in.
 */
@Composable
@Suppress("LongParameterList", "UnusedParameter")
private fun TextInputRow(
    draftState: DraftInputState,
    editState: EditMessageState,
    conversationId: String,
    onIntent: (InboxIntent) -> Unit,
    onPickImage: () -> Unit,
    onPickFile: () -> Unit = {},
    onRequestMicPermission: () -> Unit,
    onTransferClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabled while an image upload is running, and it swaps its icon for a spinner, so a
        // second pick can't start until the upload ends.
        IconButton(
            onClick = onPickImage,
            modifier = Modifier.testTag("btn_inbox_attach_image"),
            enabled = !draftState.isUploadingImage,
        ) {
            if (draftState.isUploadingImage) {
                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
            } else {
                Icon(
                    imageVector = Icons.Filled.AttachFile,
                    contentDescription = stringResource(R.string.messaging_attach_image),
                )
            }
        }

        // Uses the same isUploadingImage flag as the image button, so file picking is also blocked
        // during an image upload. It never shows a spinner of its own.
        IconButton(
            onClick = onPickFile,
            modifier = Modifier.testTag("btn_inbox_attach_file"),
            enabled = !draftState.isUploadingImage,
        ) {
            Icon(
                imageVector = Icons.Filled.Description,
                contentDescription = "Attach file",
            )
        }

        // Toggles the URL input panel. The tint stays accent while the panel is open or any URL is
        // pending, matching the panel's own visibility rule.
        IconButton(
            onClick = remember(onIntent) {
                { onIntent(InboxIntent.ToggleUrlAttachInput) }
            },
            modifier = Modifier.testTag("btn_inbox_attach_url"),
        ) {
            Icon(
                imageVector = Icons.Filled.Link,
                contentDescription = stringResource(R.string.inbox_cd_attach_url),
                tint = if (!draftState.showUrlAttachInput && draftState.pendingAttachmentUrls.isEmpty()) {
                    PNSemanticTheme.colors.textSecondary
                } else {
                    PNSemanticTheme.colors.accent
                },
            )
        }

        // Shown only when the caller passes a transfer callback; a null callback hides it.
        if (onTransferClick != null) {
            IconButton(onClick = onTransferClick) {
                Icon(imageVector = Icons.Filled.CurrencyBitcoin, contentDescription = "Send Lightning Transfer", tint = MaterialTheme.colorScheme.primary)
            }
        }

        // Edit mode is decided only by whether an editing message id is present; the edit text
        // itself may be blank.
        val isEditing = editState.editingMessageId != null

        Column(
            modifier = Modifier.weight(1f),
        ) {
            // In edit mode the field shows and updates the edit text, and otherwise the draft. The
            // change lambda is remembered with isEditing as a key, so it is rebuilt when the mode
            // flips. Without that key, typing after a switch would keep sending the old mode's
            // intent.
            PNRedesignTextField(
                value = if (isEditing) editState.editingMessageText else draftState.message,
                onValueChange = remember(isEditing, onIntent) {
                    { text: String ->
                        if (isEditing) {
                            onIntent(InboxIntent.EditMessageTextChanged(text))
                        } else {
                            onIntent(InboxIntent.DraftChanged(text))
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("input_inbox_message"),
                placeholder = if (isEditing) stringResource(R.string.inbox_editing_hint) else stringResource(R.string.inbox_message_hint),
                singleLine = false,
                maxLines = 8,
            )

            // Character counter
            val currentText = if (isEditing) editState.editingMessageText else draftState.message
            // Counts the same text the field shows, so during an edit the counter follows the edit
            // text, not the draft.
            if (currentText.length > CHAR_LIMIT_WARNING) {
                Text(
                    text = stringResource(R.string.inbox_char_count, currentText.length),
                    modifier = Modifier.align(Alignment.End),
                    color = if (currentText.length > CHAR_LIMIT_CRITICAL) {
                        PNSemanticTheme.colors.error
                    } else {
                        PNSemanticTheme.colors.textSecondary
                    },
                    style = PNRedesignTypography.hint,
                )
            }

            // Stays visible while the toggle is on or while any URL is pending. Once a URL has
            // been added, closing the toggle does not hide the list.
            AnimatedVisibility(
                visible = draftState.showUrlAttachInput ||
                    draftState.pendingAttachmentUrls.isNotEmpty(),
            ) {
                Column {
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PNRedesignTextField(
                            value = draftState.attachmentUrl,
                            onValueChange = remember(onIntent) {
                                { url: String ->
                                    onIntent(InboxIntent.DraftAttachmentUrlChanged(url))
                                }
                            },
                            modifier = Modifier.weight(1f),
                            placeholder = stringResource(R.string.inbox_image_url_hint),
                            singleLine = true,
                        )
                        PNRedesignButton(
                            text = stringResource(R.string.inbox_add),
                            onClick = remember(onIntent) {
                                { onIntent(InboxIntent.AddDraftAttachment) }
                            },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                    // URL validation feedback
                    if (draftState.attachmentUrl.isNotBlank()) {
                        val url = draftState.attachmentUrl
                        // Only the scheme prefix is checked, and only to show a hint. The Add
                        // button is not disabled by this check, and the prefix test is
                        // case-sensitive as written.
                        val isValid = url.startsWith("http://") || url.startsWith("https://")
                        if (!isValid) {
                            Text(
                                text = stringResource(R.string.inbox_invalid_url),
                                color = PNSemanticTheme.colors.error,
                                style = PNRedesignTypography.hint,
                            )
                        }
                    }
                    if (draftState.pendingAttachmentUrls.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(6.dp))
                        // A fixed 72 dp scrolling list of pending URLs. Each URL string is its own
                        // item key, and LazyColumn requires keys to be unique, so the list must
                        // not contain the same URL twice.
                        LazyColumn(
                            modifier = Modifier.height(72.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            items(
                                items = draftState.pendingAttachmentUrls,
                                key = { it },
                            ) { url ->
                                Text(url)
                            }
                        }
                    }
                }
            }
        }

        // Send / mic / confirm-edit button
        val isOverCharLimit = draftState.message.length > CHAR_LIMIT_CRITICAL
        // The order of the branches matters. Editing wins over everything. Next, the length limit
        // wins over content, so a 2,000-character draft shows the mic. Then a blank draft with no
        // pending URLs shows the mic, while a blank draft with one pending URL shows send.
        val sendButtonState = when {
            isEditing -> SendButtonState.EDIT
            isOverCharLimit -> SendButtonState.MIC // Over char limit: revert to mic icon
            draftState.message.isBlank() && draftState.pendingAttachmentUrls.isEmpty() -> SendButtonState.MIC
            else -> SendButtonState.SEND
        }

        // Read outside the Crossfade so every branch uses the same haptic handler, and it can be
        // used as a remember key.
        val haptic = LocalHapticFeedback.current

        // Fades for 150 ms whenever the enum value changes; the content lambda draws from the
        // state it is given.
        Crossfade(
            targetState = sendButtonState,
            animationSpec = tween(durationMillis = 150),
        ) { state ->
            when (state) {
                SendButtonState.EDIT -> {
                    // The lambda is keyed on editState so it reads the current editing id. If the
                    // id has become null by the time of the click, only the haptic fires and no
                    // intent is sent. The button is enabled only while the edit text is not blank.
                    IconButton(
                        onClick = remember(haptic, onIntent, conversationId, editState) {
                            {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                editState.editingMessageId?.let { msgId ->
                                    onIntent(InboxIntent.ConfirmEditMessage(conversationId, msgId))
                                }
                            }
                        },
                        enabled = editState.editingMessageText.isNotBlank(),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = stringResource(R.string.inbox_cd_confirm_edit),
                            tint = PNSemanticTheme.colors.success,
                        )
                    }
                }

                SendButtonState.SEND -> {
                    // Sending is blocked while a send is in flight and whenever any cooldown
                    // deadline is set, even one already in the past.
                    val sendEnabled = !draftState.isSending && draftState.sendCooldownUntilMillis == null
                    IconButton(
                        onClick = remember(haptic, onIntent) {
                            {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onIntent(InboxIntent.SendDraft)
                            }
                        },
                        modifier = Modifier.testTag("btn_inbox_send"),
                        enabled = sendEnabled,
                    ) {
                        // Whole seconds left, read from the wall clock when this content composes.
                        // A deadline 2,500 ms ahead shows "2", and a passed deadline shows "0"
                        // rather than a negative number.
                        val cooldownRemaining = draftState.sendCooldownUntilMillis?.let { deadline ->
                            ((deadline - System.currentTimeMillis()) / 1_000).coerceAtLeast(0)
                        }

                        // Display priority: spinner while sending, then the cooldown number, and
                        // only otherwise the send icon.
                        if (draftState.isSending) {
                            PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                        } else if (cooldownRemaining != null) {
                            Text(
                                text = cooldownRemaining.toString(),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.label,
                            )
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.Send,
                                contentDescription = stringResource(R.string.messaging_send),
                                tint = if (sendEnabled) {
                                    PNSemanticTheme.colors.accent
                                } else {
                                    PNSemanticTheme.colors.textSecondary
                                },
                            )
                        }
                    }
                }

                SendButtonState.MIC -> {
                    // Uses the same rule as send, so voice recording can't start during a send or
                    // a cooldown.
                    val micEnabled = !draftState.isSending && draftState.sendCooldownUntilMillis == null
                    // A tap only calls onRequestMicPermission; no intent is sent from here, so
                    // starting the recording is left to the caller.
                    IconButton(
                        onClick = onRequestMicPermission,
                        modifier = Modifier.testTag("btn_inbox_voice"),
                        enabled = micEnabled,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Mic,
                            contentDescription = stringResource(R.string.inbox_cd_voice_record_start),
                            tint = if (micEnabled) {
                                PNSemanticTheme.colors.accent
                            } else {
                                PNSemanticTheme.colors.textSecondary
                            },
                        )
                    }
                }
            }
        }
    }
}

// SendButtonState (SEND, MIC, EDIT) is declared in SendButtonState.kt.

@Composable
private fun OutboxRetryStrip(
    count: Int,
    onRetry: () -> Unit,
) {
    // A local lock that lasts only while the strip is composed. If the strip leaves composition,
    // both this state and the coroutine scope below are discarded.
    var isRetrying by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.inbox_outbox_count, count),
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        // The button is disabled while isRetrying is set, and the click checks the flag again, so
        // a second tap arriving before recomposition is ignored too.
        PNRedesignButton(
            text = stringResource(R.string.inbox_retry_send),
            onClick = {
                if (!isRetrying) {
                    // Set before onRetry so that a retry which leads to a synchronous
                    // recomposition already sees the lock.
                    isRetrying = true
                    onRetry()
                    // Releases the lock 3 seconds after the tap, whether or not the retry
                    // succeeded. The delay runs in the composition's coroutine scope, so leaving
                    // the screen cancels it.
                    scope.launch {
                        // Brief cooldown to prevent spam retries
                        kotlinx.coroutines.delay(3_000)
                        isRetrying = false
                    }
                }
            },
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
            enabled = !isRetrying,
        )
    }
}
