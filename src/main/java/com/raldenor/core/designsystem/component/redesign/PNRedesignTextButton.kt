/*
 * Draws a tappable single-line text label whose color and weight react to press and focus, or a
 * cyan spinner in its place while loading. One remembered interaction source is shared by the
 * clickable modifier and the pressed and focused state reads, so the styling follows the same
 * gestures that trigger onClick. The size metrics set only the padding.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun PNRedesignTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: PNRedesignButtonSize = PNRedesignButtonSize.Md,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    val colors = LocalPNRedesignColors.current
    // Remembering keeps the same source across recompositions; a fresh one each time would lose
    // the press and focus tracking.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Loading turns clicks off even when enabled is true, so onClick cannot fire while the spinner
    // shows.
    val effectiveEnabled = enabled && !isLoading

    val m = size.metrics()

    val textColor by animateColorAsState(
        targetValue = when {
            !effectiveEnabled -> colors.disabledDark
            isPressed -> colors.secondaryLime
            isFocused -> colors.primaryCyan
            else -> colors.textPrimary
        },
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "textBtnColor",
    )

    val textWeight = when {
        !effectiveEnabled -> FontWeight.Normal
        // Weight switches at once with no animation, unlike the color above.
        isPressed || isFocused -> FontWeight.Medium
        else -> FontWeight.Normal
    }

    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = effectiveEnabled,
                onClick = onClick,
            )
            .padding(
                horizontal = m.paddingHorizontal,
                vertical = (m.paddingVertical - 2.dp).coerceAtLeast(6.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) {
            // The box then sizes to the indicator's default size plus padding, not to the text.
            CircularProgressIndicator(
                color = colors.primaryCyan,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                color = textColor,
                style = PNRedesignTypography.blockName.copy(fontWeight = textWeight),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
