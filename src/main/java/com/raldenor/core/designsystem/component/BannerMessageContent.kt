/*
 * Renders an in-app message as a full-width banner row with a faint gradient, a type-specific
 * icon, the title over a body of at most two lines, and a close button when the message is
 * dismissible. The class only stores its four constructor values, and drawing happens in the
 * ColumnScope invoke operator. Tapping the row runs onPrimaryAction, and the close button runs
 * onDismiss.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.model.InAppMessage

/**
 * Banner card content: icon, title and body stacked vertically, and an optional dismiss button.
 */
internal class BannerMessageContent(
    val colors: MessageColors,
    val message: InAppMessage,
    val onPrimaryAction: () -> Unit,
    val onDismiss: () -> Unit
) {
    /**
     * As an extension on ColumnScope, this can only be called from inside a Column's content
     * lambda, where the banner becomes one child.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The gradient reads indices 0 and 1 of gradientColors, so that list needs at least two
        // entries or this throws. The click has no indication, so taps show no ripple, and it does
        // nothing when primaryActionUrl is null. Padding is applied after background and
        // clickable, so the 16 dp inset stays inside the tinted, tappable area.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        brush =
                            Brush.horizontalGradient(
                                colors = listOf(
                                    colors.gradientColors[0].copy(alpha = 0.15f),
                                    colors.gradientColors[1].copy(alpha = 0.05f),
                                )
                            )
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            if (message.primaryActionUrl != null) onPrimaryAction()
                        },
                    )
                    .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Message icon
            Icon(
                imageVector = getMessageIcon(message.type),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.accentColor,
            )

            // The 24 dp icon plus this 12 dp gap start the text 36 dp from the padded edge.
            Spacer(modifier = Modifier.width(12.dp))

            // Text stacked vertically
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Unlike the body, the title has no maxLines, so it can wrap within the weighted
                // column, which takes all width left after the icon, spacer and optional button.
                Text(
                    text = message.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )

                // Body - 2 lines max
                Text(
                    text = message.body,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                )
            }

            // Dismiss button
            if (message.isDismissible) {
                // This calls onDismiss directly without checking primaryActionUrl, and as the
                // inner clickable it takes taps before the row's handler.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp),
                ) {
                    // The 18 dp glyph is centred in the 32 dp button, leaving 7 dp on each side.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Dismiss",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
