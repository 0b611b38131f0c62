/*
 * Draws a rounded, single-line label chip with an optional leading icon, taking its fill, border
 * brush and text color from the redesign theme's color and stroke locals. A `when` picks one of
 * four looks in order of precedence: disabled, then the Gradient variant, then selected, then the
 * default. Only the text color animates toward its new value; fill and border change at once.
 * Clicks are wired only for enabled chips that get a callback, and three previews show the
 * default, selected and Gradient looks.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun PNRedesignChip(
    text: String,
    modifier: Modifier = Modifier,
    variant: PNRedesignChipVariant = PNRedesignChipVariant.Filter,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shape = RoundedCornerShape(PNRedesignRadius.chip)

    // Branch order sets precedence: a disabled chip uses the disabled look even if it is Gradient
    // or selected, and a Gradient chip looks the same whether selected or not. The default fill
    // halves the theme's block alpha, so a blockFillAlpha of 0.4 gives 0.2.
    val (fillColor, borderBrush, textColor) = when {
        !enabled -> Triple(colors.disabledLight.copy(alpha = 0.3f), strokes.disabled, colors.textDisabledDark)
        variant == PNRedesignChipVariant.Gradient -> Triple(
            colors.primaryCyan.copy(alpha = 0.16f),
            strokes.accent,
            colors.primaryCyan,
        )
        selected -> Triple(
            colors.tintAqua.copy(alpha = 0.16f),
            strokes.accent,
            colors.primaryCyan,
        )
        else -> Triple(
            colors.blockFill.copy(alpha = colors.blockFillAlpha * 0.5f),
            strokes.light,
            colors.textNote,
        )
    }

    // A high-stiffness spring keeps the text color change short, while fill and border jump
    // straight to their new values.
    val animatedTextColor by animateColorAsState(
        targetValue = textColor,
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "chipTextColor",
    )

    // Both a callback and enabled are needed; otherwise the empty Modifier adds no click handling,
    // ripple or button role.
    val clickModifier = if (onClick != null && enabled) {
        Modifier.clickable(role = Role.Button, onClick = onClick)
    } else {
        Modifier
    }

    // Clipping before the click modifier keeps the ripple inside the rounded shape, and padding
    // after it keeps the padded area around the text clickable.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 32.dp)
            .clip(shape)
            .background(fillColor, shape)
            .gradientBorder(strokes.width, borderBrush, shape)
            .then(clickModifier)
            .padding(
                horizontal = PNRedesignSpacing.chipPaddingHorizontal,
                vertical = PNRedesignSpacing.chipPaddingVertical,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The 4dp gap is only added with an icon, so text-only chips have no extra space.
            if (leadingIcon != null) {
                leadingIcon()
                Spacer(Modifier.width(4.dp))
            }
            // Text never wraps; it is cut with an ellipsis only when the parent or caller's
            // modifier limits the chip's width.
            Text(
                text = text,
                color = animatedTextColor,
                style = PNRedesignTypography.label,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Preview(name = "Filter Chip")
@Composable
private fun PreviewFilterChip() {
    MaterialTheme {
        // All defaults apply (Filter, unselected, enabled), so this shows the default branch.
        PNRedesignChip(text = "All")
    }
}

@Preview(name = "Status Chip")
@Composable
private fun PreviewStatusChip() {
    MaterialTheme {
        // Enabled, Filter and selected, so this shows the selected branch.
        PNRedesignChip(
            text = "NVME 2TB",
            selected = true,
        )
    }
}

@Preview(name = "Gradient Chip (Category)")
@Composable
private fun PreviewGradientChip() {
    MaterialTheme {
        // Gradient takes precedence over selection, so this shows the cyan Gradient look.
        PNRedesignChip(
            text = "Staking",
            variant = PNRedesignChipVariant.Gradient,
        )
    }
}
