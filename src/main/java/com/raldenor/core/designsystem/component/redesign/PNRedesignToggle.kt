/*
 * Renders a Material 3 switch inside a box with a rounded gradient border that reflects the
 * toggle's state. Colors for both the border and the switch come from the redesign theme's
 * composition locals and the semantic theme. The caller owns the checked state, and the switch
 * only reports changes through onCheckedChange.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes

/**
 * RaldeNor Redesign Toggle
 * Material switch wrapped in a gradient, pill-shaped border.
 */
@Composable
fun PNRedesignToggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val colors = LocalPNRedesignColors.current
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current

    // Disabled is tested first, so a checked but disabled toggle (enabled=false, checked=true)
    // gets strokes.disabled rather than strokes.accent.
    val strokeBrush = when {
        !enabled -> strokes.disabled
        checked -> strokes.accent
        else -> strokes.light
    }

    val shape = RoundedCornerShape(20.dp)

    // The border is applied before the padding, so the 2.dp gap sits inside the stroke and keeps
    // the switch clear of it.
    Box(
        modifier = modifier
            .gradientBorder(
                width = strokes.width,
                brush = strokeBrush,
                shape = shape
            )
            .padding(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Both switch border colors are transparent, leaving the outer gradient as the only
        // outline, and the unchecked thumb swaps tints based on the palette's isDark flag.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colors.primaryCyan,
                checkedTrackColor = semantic.accent.copy(alpha = 0.3f),
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = if (colors.isDark) colors.tintSky else colors.tintFrost,
                uncheckedTrackColor = colors.tintIce,
                uncheckedBorderColor = Color.Transparent,
                disabledCheckedThumbColor = colors.disabledLight,
                disabledCheckedTrackColor = colors.tintFrost,
                disabledUncheckedThumbColor = colors.disabledLight,
                disabledUncheckedTrackColor = colors.tintIce
            )
        )
    }
}
