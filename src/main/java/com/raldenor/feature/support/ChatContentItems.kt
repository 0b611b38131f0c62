package com.raldenor.feature.support

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.support.components.ChatBubble

/**
 * One message row of the chat list. Retry is offered only for failed messages; reactions are
 * added or removed by emoji for this message's id.
 */
@Composable
internal fun ChatMessageItem(
    message: ChatMessage,
    onRetry: (String) -> Unit,
    onAddReaction: (String, String) -> Unit,
    onRemoveReaction: (String, String) -> Unit,
) {
    ChatBubble(
        message = message,
        onRetryClick = if (message.status == MessageStatus.FAILED) {
            { onRetry(message.id) }
        } else {
            null
        },
        // Deleted messages take no reactions.
        onAddReaction = if (message.isDeleted) null else { emoji -> onAddReaction(message.id, emoji) },
        onRemoveReaction = if (message.isDeleted) null else { emoji -> onRemoveReaction(message.id, emoji) },
    )
}

/** "Name ● ● ●" row shown below the last message while the other side is typing. */
@Composable
internal fun ChatTypingIndicator(state: ChatState) {
    val name = state.typingIndicatorName ?: return
    val colors = LocalPNRedesignColors.current
    val transition = rememberInfiniteTransition(label = "typing")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(text = name, style = PNRedesignTypography.hint, color = colors.textDisabledDark)
        Spacer(Modifier.width(8.dp))
        repeat(3) { index ->
            // Each dot pulses with a 150 ms phase shift, giving the usual rolling-dots effect.
            val dotAlpha by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 600, delayMillis = index * 150),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "typingDot$index",
            )
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .size(6.dp)
                    .alpha(dotAlpha)
                    .background(colors.textPrimary, CircleShape),
            )
        }
    }
}
