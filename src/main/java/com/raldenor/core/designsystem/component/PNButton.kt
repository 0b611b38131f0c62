/*
 * Draws the app's older themed buttons in Compose: a solid filled button, a horizontal-gradient
 * button with press scaling and a glow shadow, a success-tinted gradient button and an outlined
 * button, each full width and 52dp tall. PNButton picks one by ButtonStyle and wraps onClick in a
 * haptic lambda before passing it on, with hapticEnabled = false downstream so one tap vibrates
 * once. Each button takes haptics from its own argument first, then from LocalHapticEnabled, and
 * reads its colors from PNSemanticTheme. While isLoading is true, the filled and gradient buttons
 * show a 24dp spinner in place of the label and stop taking clicks.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.animation.PNScaleAnimation
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.LocalHapticEnabled
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Deprecated(
    message = "Use PNRedesignButton(text, onClick, variant, size, enabled, isLoading).",
    replaceWith = ReplaceWith(
        "PNRedesignButton(text = text, onClick = onClick, modifier = modifier, enabled = enabled, isLoading = isLoading)",
    ),
)
@Composable
fun PNButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    style: ButtonStyle = ButtonStyle.Primary,
    hapticEnabled: Boolean? = null,
) {
    val semantic = PNSemanticTheme.colors
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    // A non-null argument overrides the composition-wide setting, so a caller can silence or force
    // haptics for one button; null falls back to LocalHapticEnabled.
    val actualHapticEnabled = hapticEnabled ?: LocalHapticEnabled.current
    // Keyed on all four captured values, so the lambda is rebuilt whenever any of them changes,
    // including each new onClick instance; otherwise a stale onClick or an outdated haptic flag
    // would run.
    val hapticClick: () -> Unit = remember(actualHapticEnabled, view, hapticFeedback, onClick) {
        {
            // Haptics fire before onClick, so the vibration comes first even if onClick navigates
            // away or throws.
            if (actualHapticEnabled) HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }

    when (style) {
        ButtonStyle.Primary -> {
            // Loading also disables the Material button, so it takes on the disabledContainerColor
            // and disabledContentColor while the spinner shows.
            Button(
                onClick = hapticClick,
                modifier = modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = enabled && !isLoading,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = semantic.accent,
                    contentColor = semantic.canvas,
                    disabledContainerColor = semantic.surfaceActive,
                    disabledContentColor = semantic.textMuted,
                ),
            ) {
                // The spinner uses the canvas color to match the label it replaces, so content
                // contrast stays the same while loading.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = semantic.canvas,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
        // Only enabled is forwarded, not enabled && !isLoading; PNGradientButton blocks clicks
        // itself while loading, but its colors follow enabled alone, so a loading gradient keeps
        // its gradient and glow.
        ButtonStyle.Gradient -> {
            // Haptic feedback is already handled by hapticClick
            PNGradientButton(
                text = text,
                onClick = hapticClick,
                modifier = modifier,
                enabled = enabled,
                isLoading = isLoading,
                hapticEnabled = false,
            )
        }
        // PNOutlinedButton has no loading parameter, so here loading only disables the button and
        // the text label stays in place.
        ButtonStyle.Outlined -> {
            // Haptic feedback is already handled by hapticClick
            PNOutlinedButton(
                text = text,
                onClick = hapticClick,
                modifier = modifier,
                enabled = enabled && !isLoading,
                hapticEnabled = false,
            )
        }
    }
}

@Deprecated(
    message = "Use PNRedesignButton with explicit variant instead of PNGradientButton.",
    replaceWith = ReplaceWith("PNRedesignButton(text = text, onClick = onClick, modifier = modifier, enabled = enabled, isLoading = isLoading)"),
)
@Composable
fun PNGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    gradientColors: List<Color>? = null,
    glowColor: Color? = null,
    hapticEnabled: Boolean? = null,
) {
    val semantic = PNSemanticTheme.colors
    // With no gradient argument, the gradient runs from accent on the left to accentHover on the
    // right.
    val gradientColors = gradientColors ?: listOf(semantic.accent, semantic.accentHover)
    val glowColor = glowColor ?: semantic.accentMuted
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val actualHapticEnabled = hapticEnabled ?: LocalHapticEnabled.current
    // One interaction source is shared by the clickable and by the press-state reader, so the
    // scale and shadow react to the same touches that trigger clicks.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // While pressed, the button shrinks to 96 percent, so its 52dp height draws at about 49.9dp,
    // and it springs back on release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        animationSpec = PNScaleAnimation.animSpec,
        label = "pnGradientButtonScale",
    )

    // The shadow falls from 8dp to 4dp over 100ms while pressed, so the button looks pushed in.
    val elevation by animateDpAsState(
        targetValue = if (isPressed) 4.dp else 8.dp,
        animationSpec = tween(100),
        label = "pnGradientButtonElevation",
    )

    // When disabled, the gradient uses the same color at both ends, so the fill looks flat.
    val actualGradientColors = if (enabled) gradientColors
    else listOf(semantic.surfaceActive, semantic.surfaceActive)

    // A transparent glow leaves the disabled button with no colored shadow, even though the
    // elevation animation still runs.
    val actualGlowColor = if (enabled) glowColor else Color.Transparent

    val hapticClick: () -> Unit = remember(actualHapticEnabled, view, hapticFeedback, onClick) {
        {
            if (actualHapticEnabled) HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }

    // Modifier order matters: scale comes before shadow so the shadow shrinks with the press, and
    // shadow with clip = false comes before clip so the glow draws outside the rounded corners
    // instead of being cut off by them.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .scale(scale)
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(12.dp),
                ambientColor = actualGlowColor,
                spotColor = actualGlowColor,
                clip = false,
            )
            .clip(RoundedCornerShape(12.dp))
            .background(brush = Brush.horizontalGradient(actualGradientColors))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && !isLoading,
                onClick = hapticClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner takes the label's place at the same center, so the box keeps its size and
        // does not shift while loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = semantic.canvas,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                color = semantic.canvas,
            )
        }
    }
}

@Deprecated(
    message = "Use PNRedesignButton(variant = PNRedesignButtonVariant.Success).",
    replaceWith = ReplaceWith("PNRedesignButton(text = text, onClick = onClick, modifier = modifier, enabled = enabled, isLoading = isLoading)"),
)
@Composable
fun PNSuccessButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    hapticEnabled: Boolean? = null,
) {
    val semantic = PNSemanticTheme.colors
    // Delegates entirely to the gradient button, so it shares the same press animation, loading
    // and haptic behavior; only the colors differ.
    PNGradientButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        isLoading = isLoading,
        gradientColors = listOf(semantic.success, semantic.accent),
        glowColor = semantic.success.copy(alpha = 0.28f),
        hapticEnabled = hapticEnabled,
    )
}

@Deprecated(
    message = "Use PNRedesignOutlinedButton or PNRedesignButton(variant = Secondary/Ghost).",
    replaceWith = ReplaceWith("PNRedesignButton(text = text, onClick = onClick, modifier = modifier, enabled = enabled)"),
)
@Composable
fun PNOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    hapticEnabled: Boolean? = null,
) {
    val semantic = PNSemanticTheme.colors
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val actualHapticEnabled = hapticEnabled ?: LocalHapticEnabled.current
    val hapticClick: () -> Unit = remember(actualHapticEnabled, view, hapticFeedback, onClick) {
        {
            if (actualHapticEnabled) HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }
    // The extra border modifier draws a 1dp borderDefault outline in the same medium shape; it
    // comes after height so it traces the full 52dp bounds.
    OutlinedButton(
        onClick = hapticClick,
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(1.dp, semantic.borderDefault, MaterialTheme.shapes.medium),
        enabled = enabled,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = semantic.surface,
            contentColor = semantic.textPrimary,
            disabledContainerColor = semantic.surfaceHover,
            disabledContentColor = semantic.textMuted,
        ),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
