/*
 * Renders one support-chat message as a Compose row. Messages from the user sit on the right in a
 * cyan bubble; bot and agent messages sit on the left with an avatar and a sender label.
 * ChatBubble is the entry point and hands parts of the layout to private helpers: MessageAvatar
 * for the sender picture or icon, MessageAttachmentView for each attachment, ReactionsRow for
 * emoji chips and a picker, and MessageStatusIndicator for the delivery state under user messages.
 * The retry and reaction callbacks are passed down unchanged. The only local state is the picker's
 * open flag in ReactionsRow.
 */
package com.raldenor.feature.support.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.feature.support.ChatAttachment
import com.raldenor.feature.support.ChatMessage
import com.raldenor.feature.support.ChatReaction
import com.raldenor.feature.support.MessageStatus
import com.raldenor.feature.support.SenderType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Lays out one message as label, bubble, optional reactions, then a footer with the time, all in a
 * column capped at 280dp and aligned to the sender's side. onRetryClick is reachable only for user
 * messages whose status is FAILED. When onAddReaction is null, the add button is hidden, and the
 * whole reactions row disappears if the message also has no reactions.
 */
@Composable
fun ChatBubble(
    message: ChatMessage,
    modifier: Modifier = Modifier,
    onRetryClick: (() -> Unit)? = null,
    onAddReaction: ((String) -> Unit)? = null,
    onRemoveReaction: ((String) -> Unit)? = null,
) {
    // Every left/right choice below depends on this flag: bubble tail, fill colour, avatar
    // placement, column alignment and whether the status indicator is shown.
    val isUser = message.senderType == SenderType.USER
    val colors = LocalPNRedesignColors.current
    // The bottom corner on the sender's side is narrowed to 4dp to form a tail. For a user message
    // bottomEnd is 4dp, so the bubble points toward the right edge; for bot and agent it is
    // bottomStart.
    val bubbleShape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
        bottomStart = if (isUser) 16.dp else 4.dp,
        bottomEnd = if (isUser) 4.dp else 16.dp,
    )
    // User bubbles use solid primary cyan, while others use the block fill at the theme's own
    // alpha, so the two sides stay distinct on the same background.
    val bubbleColor = if (isUser) colors.primaryCyan else colors.blockFill.copy(alpha = colors.blockFillAlpha)
    val textColor = colors.textPrimary

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Non-user messages get the avatar plus an 8dp gap before the bubble; user messages
        // instead get a trailing 8dp spacer, so both sides keep the same gutter.
        if (!isUser) {
            MessageAvatar(
                senderType = message.senderType,
                avatarUrl = message.senderAvatarUrl,
                senderName = message.senderName,
            )
            Spacer(modifier = Modifier.width(8.dp))
        }

        Column(
            modifier = Modifier.widthIn(max = 280.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
        ) {
            if (!isUser) {
                // The else branch exists because when must return a value for every SenderType;
                // USER cannot reach this block, since it runs only for non-user senders.
                val prefix = when (message.senderType) {
                    SenderType.BOT -> stringResource(R.string.support_sender_ai_assistant)
                    SenderType.AGENT -> stringResource(R.string.support_sender_support_agent)
                    else -> ""
                }
                Text(
                    text = prefix,
                    style = PNRedesignTypography.hint,
                    color = colors.textDisabledDark,
                    modifier = Modifier.padding(start = 12.dp, bottom = 2.dp),
                )
            }

            // clip comes before background so the fill takes the rounded bubble shape, and the
            // padding is applied inside that fill.
            Box(
                modifier = Modifier
                    .clip(bubbleShape)
                    .background(bubbleColor)
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Blank content, such as whitespace only, is skipped, so an attachment-only
                    // message shows no empty text line.
                    if (message.content.isNotBlank()) {
                        Text(
                            text = message.content,
                            style = PNRedesignTypography.infoNote,
                            color = textColor,
                        )
                    }
                    // Attachments render in list order under the text, separated by the 8dp
                    // spacing of the enclosing Column.
                    message.attachments.forEach { attachment ->
                        MessageAttachmentView(
                            attachment = attachment,
                            isUser = isUser,
                        )
                    }
                    // Fallback when there is neither text nor attachments: the raw messageType is
                    // shown uppercased at 70% alpha, so a type of "sticker" would appear as
                    // "STICKER".
                    if (message.content.isBlank() && message.attachments.isEmpty()) {
                        Text(
                            text = message.messageType.uppercase(),
                            style = PNRedesignTypography.hint,
                            color = textColor.copy(alpha = 0.7f),
                        )
                    }
                }
            }

            // The row is shown if there is something to display or a way to add. With an empty
            // reaction list and a null onAddReaction, nothing is drawn.
            if (message.reactions.isNotEmpty() || onAddReaction != null) {
                ReactionsRow(
                    reactions = message.reactions,
                    onAddReaction = onAddReaction,
                    onRemoveReaction = onRemoveReaction,
                )
            }

            Row(
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            ) {
                Text(
                    text = formatTimestamp(message.timestamp),
                    style = PNRedesignTypography.hint,
                    color = colors.textDisabledDark.copy(alpha = 0.7f),
                )
                // Only the user's own messages carry a delivery status, so bot and agent footers
                // show just the time.
                if (isUser) {
                    Spacer(modifier = Modifier.width(4.dp))
                    MessageStatusIndicator(
                        status = message.status,
                        onRetryClick = onRetryClick,
                    )
                }
            }
        }

        if (isUser) {
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

/**
 * Shows one chip per existing reaction and, when adding is allowed, a button that opens a fixed
 * emoji menu. Tapping a chip toggles it: if the current user already reacted it calls
 * onRemoveReaction, otherwise onAddReaction, each with that chip's emoji. If the matching callback
 * is null, the tap does nothing.
 */
@Composable
private fun ReactionsRow(
    reactions: List<ChatReaction>,
    onAddReaction: ((String) -> Unit)?,
    onRemoveReaction: ((String) -> Unit)?,
) {
    val colors = LocalPNRedesignColors.current
    // Remembered so the menu stays open across recompositions of this row; it resets if the row
    // leaves composition.
    var showPicker by remember { mutableStateOf(false) }
    // The picker always offers these four emoji, whatever reactions already exist. Choosing one
    // that is already present still goes through onAddReaction.
    val allEmojis = listOf("👍", "❤️", "🔥", "🙏")

    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chips the user has reacted to get a 12% cyan tint, others the block fill. A change in
        // reacted fades between them over 150 ms.
        reactions.forEach { reaction ->
            val bgColor = if (reaction.reacted) {
                colors.primaryCyan.copy(alpha = 0.12f)
            } else {
                colors.blockFill.copy(alpha = colors.blockFillAlpha)
            }
            val animatedBgColor by animateColorAsState(
                bgColor,
                animationSpec = tween(durationMillis = 150),
                label = "reactionBg",
            )
            // The label reads emoji then count, for example "👍 3". The modifier order clips, then
            // fills, then makes the chip clickable before padding, so both the fill and the touch
            // target cover the padded rounded chip.
            Text(
                text = "${reaction.emoji} ${reaction.count}",
                style = PNRedesignTypography.hint,
                color = colors.textPrimary,
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(animatedBgColor)
                    .clickable(
                        onClick = {
                            if (reaction.reacted)
                                onRemoveReaction?.invoke(reaction.emoji)
                            else
                                onAddReaction?.invoke(reaction.emoji)
                        },
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }

        // The Box wraps both the button and the menu so the DropdownMenu anchors to the add
        // button's position.
        if (onAddReaction != null) {
            Box {
                IconButton(
                    onClick = { showPicker = true },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.AddReaction,
                        contentDescription = "Add reaction",
                        modifier = Modifier.size(16.dp),
                        tint = colors.textNote,
                    )
                }
                // Picking an item first closes the menu and then reports the emoji, so the menu
                // does not stay open if the callback triggers a recomposition.
                DropdownMenu(
                    expanded = showPicker,
                    onDismissRequest = { showPicker = false },
                ) {
                    allEmojis.forEach { emoji ->
                        DropdownMenuItem(
                            text = { Text(text = emoji) },
                            onClick = {
                                showPicker = false
                                onAddReaction(emoji)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Picks a renderer by checking kind and MIME type in a fixed order: image, then audio or voice,
 * then a generic fallback. Order matters: an attachment with kind "audio" but MIME type
 * "image/png" matches the image branch first and is shown as a picture.
 */
@Composable
private fun MessageAttachmentView(
    attachment: ChatAttachment,
    isUser: Boolean,
) {
    val colors = LocalPNRedesignColors.current
    val textColor = colors.textPrimary
    when {
        // The image fills the bubble width at a fixed 160dp height, cropped to fill the rounded
        // frame rather than letterboxed.
        attachment.kind == "image" || attachment.mimeType.startsWith("image/") -> {
            AsyncImage(
                model = attachment.url,
                contentDescription = "Image attachment",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.Crop,
            )
        }

        attachment.kind == "audio" || attachment.kind == "voice" || attachment.mimeType.startsWith("audio/") -> {
            // Duration uses integer division into whole seconds, so 4500 ms becomes " (4s)" and
            // 900 ms becomes " (0s)". A null duration gives an empty suffix and the label is just
            // "Voice message".
            val durationText = attachment.durationMs?.let { " (${it / 1000}s)" }.orEmpty()
            Text(
                text = "Voice message$durationText",
                style = PNRedesignTypography.hint,
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // No player is shown; the second line is the attachment URL, kept to one line and
            // ellipsized because URLs can be long.
            Text(
                text = attachment.url,
                style = PNRedesignTypography.hint,
                color = textColor.copy(alpha = 0.7f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        else -> {
            // Any other kind is labelled with its raw kind string, followed by its URL in the same
            // truncated style as the audio case.
            Text(
                text = "Attachment: ${attachment.kind}",
                style = PNRedesignTypography.hint,
                color = textColor,
            )
            Text(
                text = attachment.url,
                style = PNRedesignTypography.hint,
                color = textColor.copy(alpha = 0.7f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * If an avatar URL exists, drawing is handed to PNAvatar at 32dp. Otherwise the avatar is a 32dp
 * circle tinted by sender type, with an icon for user, bot or agent.
 */
@Composable
private fun MessageAvatar(
    senderType: SenderType,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null,
    senderName: String? = null,
) {
    val colors = LocalPNRedesignColors.current
    if (avatarUrl != null) {
        PNAvatar(
            avatarUrl,
            senderName,
            1,
            modifier,
            32.dp,
            false,
        )
    } else {
        // BOT gets a stronger 20% cyan background and a cyan icon, while USER and AGENT share the
        // 12% background and the primary text colour. If senderType changes for the same avatar,
        // both colours fade over 300 ms.
        val backgroundColor by animateColorAsState(
            targetValue = when (senderType) {
                SenderType.USER -> colors.primaryCyan.copy(alpha = 0.12f)
                SenderType.BOT -> colors.primaryCyan.copy(alpha = 0.2f)
                SenderType.AGENT -> colors.primaryCyan.copy(alpha = 0.12f)
            },
            animationSpec = tween(durationMillis = 300),
            label = "avatarBackground",
        )
        val iconTint by animateColorAsState(
            targetValue = when (senderType) {
                SenderType.BOT -> colors.primaryCyan
                else -> colors.textPrimary
            },
            animationSpec = tween(durationMillis = 300),
            label = "avatarIconTint",
        )

        Box(
            modifier = modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(backgroundColor),
            contentAlignment = Alignment.Center,
        ) {
            // This when has no else, so adding a SenderType value will require a new icon here as
            // well as new colour branches above.
            Icon(
                imageVector = when (senderType) {
                    SenderType.USER -> Icons.Default.Person
                    SenderType.BOT -> Icons.Default.SmartToy
                    SenderType.AGENT -> Icons.Default.SupportAgent
                },
                contentDescription = "Status",
                modifier = Modifier.size(20.dp),
                tint = iconTint,
            )
        }
    }
}

/**
 * Maps each delivery status to a localized label and colour: SENDING and SENT are muted, DELIVERED
 * and READ both use the success colour, and FAILED uses the error colour. Only FAILED can show an
 * action, a retry button.
 */
@Composable
private fun MessageStatusIndicator(
    status: MessageStatus,
    onRetryClick: (() -> Unit)?,
) {
    val colors = LocalPNRedesignColors.current
    when (status) {
        MessageStatus.SENDING -> {
            Text(
                text = stringResource(R.string.support_message_sending),
                style = PNRedesignTypography.hint,
                color = colors.textDisabledDark.copy(alpha = 0.7f),
            )
        }
        MessageStatus.SENT -> {
            Text(
                text = stringResource(R.string.support_message_sent),
                style = PNRedesignTypography.hint,
                color = colors.textDisabledDark,
            )
        }
        MessageStatus.DELIVERED -> {
            Text(
                text = stringResource(R.string.support_message_delivered),
                style = PNRedesignTypography.hint,
                color = colors.success,
            )
        }
        MessageStatus.READ -> {
            Text(
                text = stringResource(R.string.support_message_read),
                style = PNRedesignTypography.hint,
                color = colors.success,
            )
        }
        MessageStatus.FAILED -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = stringResource(R.string.support_message_failed),
                    style = PNRedesignTypography.hint,
                    color = colors.error,
                )
                // The retry button appears only when a callback is supplied; without one, a failed
                // message shows just the error label.
                if (onRetryClick != null) {
                    IconButton(
                        onClick = onRetryClick,
                        modifier = Modifier.size(20.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = "Status",
                            modifier = Modifier.size(14.dp),
                            tint = colors.error,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Formats as 24-hour hour:minute in the device's current time zone, with no date. For example,
 * 13:05 UTC shown on a device set to UTC+2 reads "15:05". The formatter is created on each call,
 * during recomposition.
 */
private fun formatTimestamp(instant: Instant): String {
    val formatter = DateTimeFormatter.ofPattern("HH:mm")
        .withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}

// Previews
@Composable
@Preview(showBackground = true)
private fun ChatBubblePreview() {
    // The preview covers four cases: a delivered user message, a read bot message, an agent
    // message with no status given, and a failed user message with an empty retry lambda so the
    // refresh button is visible.
    RaldeNorTheme {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .background(Color(0xFF0A1628))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            ChatBubble(
                message = ChatMessage(
                    id = "1",
                    senderType = SenderType.USER,
                    content = "Hello, I need help with my Lightning channel",
                    timestamp = Instant.now(),
                    status = MessageStatus.DELIVERED,
                ),
            )
            ChatBubble(
                message = ChatMessage(
                    id = "2",
                    senderType = SenderType.BOT,
                    content = "I understand. Do you have the channel ID?",
                    timestamp = Instant.now(),
                    status = MessageStatus.READ,
                ),
            )
            ChatBubble(
                message = ChatMessage(
                    id = "3",
                    senderType = SenderType.AGENT,
                    content = "I can help you with that. Let me check the status.",
                    timestamp = Instant.now(),
                ),
            )
            ChatBubble(
                message = ChatMessage(
                    id = "4",
                    senderType = SenderType.USER,
                    content = "This message failed to send",
                    timestamp = Instant.now(),
                    status = MessageStatus.FAILED,
                ),
                onRetryClick = { },
            )
        }
    }
}
