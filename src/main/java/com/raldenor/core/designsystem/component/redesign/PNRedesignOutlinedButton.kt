/*
 * Draws an outlined button whose stroke, fill, shadows, text color and text weight all come from
 * one interaction state. The composable reads pressed and focused flags from its own interaction
 * source and combines them with enabled and loading into an OutlinedButtonState. It then passes
 * that state and the variant to private helpers that look up values in the theme's colors and
 * strokes from composition locals. Only the text color is animated. While loading, clicks are off
 * and a spinner replaces the label.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.modifier.innerShadow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.gradientMinus17

@Composable
fun PNRedesignOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: PNRedesignButtonVariant = PNRedesignButtonVariant.Secondary,
    size: PNRedesignButtonSize = PNRedesignButtonSize.Md,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    fontFamily: FontFamily? = null,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // remember keeps one interaction source across recompositions, and the same instance is handed
    // to clickable below. That shared instance is what makes isPressed and isFocused change.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Loading counts as disabled, so a loading button gets Disabled styling and ignores clicks
    // even when enabled is true.
    val effectiveEnabled = enabled && !isLoading

    val metrics = size.metrics()

    // The branch order sets the priority: disabled beats pressed, and pressed beats focus. For
    // example, an enabled button that is focused and pressed resolves to Pressed. Keyboard focus,
    // not pointer hover, is what maps to the Hover state.
    val state = when {
        !effectiveEnabled -> OutlinedButtonState.Disabled
        isPressed -> OutlinedButtonState.Pressed
        isFocused -> OutlinedButtonState.Hover
        else -> OutlinedButtonState.Default
    }

    val shape = RoundedCornerShape(PNRedesignRadius.buttonInner)
    val strokeBrush = strokeBrush(state, variant, colors, strokes)
    val fillColor = fillColor(state, variant, colors)
    val shadowColor = shadowColor(state, colors)
    val fontWeight = textWeight(state)
    // Only the text color eases between states, on a stiff spring. Fill, stroke and shadow colors
    // switch at once when the state changes.
    val textColor by animateColorAsState(
        targetValue = textColor(state, variant, colors),
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "outlinedBtnText",
    )

    // Shadow, fill, border and inner shadow come before padding, so they cover the whole button
    // and the padding insets only the content. indication is null, so the state-driven colors are
    // the only press feedback.
    Box(modifier = modifier
        .shadow(
            elevation = PNRedesignElevation.low,
            shape = shape,
            spotColor = shadowColor,
            ambientColor = shadowColor,
        )
        .background(fillColor, shape)
        .gradientBorder(strokes.width, strokeBrush, shape)
        .innerShadow(shape, innerShadowColor(state, colors), 4.dp, offsetY = (-2).dp)
        .semantics { role = Role.Button }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = effectiveEnabled,
            onClick = onClick,
        )
        .padding(horizontal = metrics.paddingHorizontal, vertical = metrics.paddingVertical),
        contentAlignment = Alignment.Center,
    ) {
        // In the loading branch the state is Disabled, yet the spinner is always primaryCyan and
        // does not follow the disabled colors.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colors.primaryCyan,
                strokeWidth = 2.dp,
            )
        } else {
            // Sm uses the hint style and every other size uses blockName. A null fontFamily keeps
            // the base style's own family.
            val baseStyle = if (size == PNRedesignButtonSize.Sm) PNRedesignTypography.hint else PNRedesignTypography.blockName
            val style = baseStyle.copy(
                fontWeight = fontWeight,
                fontFamily = fontFamily ?: baseStyle.fontFamily,
            )
            Text(
                text = text,
                color = textColor,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Disabled and Pressed ignore the variant. In Hover and Default, Ghost gets the bright stroke,
 * while Danger, Warning and Success get a gradient between two theme colors. Any other variant,
 * including the default Secondary, falls to the blue stroke.
 */
private fun strokeBrush(
    state: OutlinedButtonState,
    variant: PNRedesignButtonVariant,
    colors: com.raldenor.core.designsystem.theme.PNRedesignColorScheme,
    strokes: com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme,
): Brush = when (state) {
    OutlinedButtonState.Disabled -> strokes.disabled
    OutlinedButtonState.Pressed -> strokes.accent
    OutlinedButtonState.Hover, OutlinedButtonState.Default -> when (variant) {
        PNRedesignButtonVariant.Ghost -> strokes.bright
        PNRedesignButtonVariant.Danger -> gradientMinus17(colors.error, colors.warning)
        PNRedesignButtonVariant.Warning -> gradientMinus17(colors.warning, colors.primaryCyan)
        PNRedesignButtonVariant.Success -> gradientMinus17(colors.success, colors.primaryCyan)
        else -> strokes.blue
    }
}

/**
 * Apart from Disabled, the fill is tintAqua, and its alpha rises from Default to Hover to Pressed.
 * Ghost is 0.04 higher at each step, for example 0.26 against 0.22 when pressed.
 */
private fun fillColor(
    state: OutlinedButtonState,
    variant: PNRedesignButtonVariant,
    colors: com.raldenor.core.designsystem.theme.PNRedesignColorScheme,
): Color = when (state) {
    OutlinedButtonState.Disabled -> colors.disabledLight.copy(alpha = 0.08f)
    OutlinedButtonState.Pressed -> colors.tintAqua.copy(alpha = if (variant == PNRedesignButtonVariant.Ghost) 0.26f else 0.22f)
    OutlinedButtonState.Hover -> colors.tintAqua.copy(alpha = if (variant == PNRedesignButtonVariant.Ghost) 0.20f else 0.16f)
    OutlinedButtonState.Default -> colors.tintAqua.copy(alpha = if (variant == PNRedesignButtonVariant.Ghost) 0.14f else 0.10f)
}

/**
 * The same color feeds both spot and ambient shadow. Its alpha grows 0.16, 0.24, 0.32 from Default
 * to Pressed, and Disabled is transparent, which hides the shadow.
 */
private fun shadowColor(
    state: OutlinedButtonState,
    colors: com.raldenor.core.designsystem.theme.PNRedesignColorScheme,
): Color = when (state) {
    OutlinedButtonState.Disabled -> Color.Transparent
    OutlinedButtonState.Pressed -> colors.primaryCyan.copy(alpha = 0.32f)
    OutlinedButtonState.Hover -> colors.primaryCyan.copy(alpha = 0.24f)
    OutlinedButtonState.Default -> colors.primaryCyan.copy(alpha = 0.16f)
}

/**
 * The white inner highlight shows only in Hover and Default. Pressed and Disabled make it
 * transparent, so a press looks flatter.
 */
private fun innerShadowColor(
    state: OutlinedButtonState,
    colors: com.raldenor.core.designsystem.theme.PNRedesignColorScheme,
): Color = when (state) {
    OutlinedButtonState.Disabled -> Color.Transparent
    OutlinedButtonState.Pressed -> Color.Transparent
    OutlinedButtonState.Hover -> colors.tintWhite.copy(alpha = 0.48f)
    OutlinedButtonState.Default -> colors.tintWhite.copy(alpha = 0.40f)
}

/**
 * When pressed, Ghost and any variant without its own case fall to primaryCyan. So a Secondary
 * button goes from textPrimary at rest to primaryCyan on press, while Ghost stays primaryCyan in
 * both.
 */
private fun textColor(
    state: OutlinedButtonState,
    variant: PNRedesignButtonVariant,
    colors: com.raldenor.core.designsystem.theme.PNRedesignColorScheme,
): Color = when (state) {
    OutlinedButtonState.Disabled -> colors.disabledDark
    OutlinedButtonState.Pressed -> when (variant) {
        PNRedesignButtonVariant.Danger -> colors.error
        PNRedesignButtonVariant.Warning -> colors.warning
        PNRedesignButtonVariant.Success -> colors.success
        else -> colors.primaryCyan
    }
    OutlinedButtonState.Hover, OutlinedButtonState.Default -> when (variant) {
        PNRedesignButtonVariant.Ghost -> colors.primaryCyan
        PNRedesignButtonVariant.Danger -> colors.error
        PNRedesignButtonVariant.Warning -> colors.warning
        PNRedesignButtonVariant.Success -> colors.success
        else -> colors.textPrimary
    }
}

/**
 * The weight becomes Medium on press or focus. This can widen the label, which is limited to one
 * line and ends with an ellipsis when it overflows.
 */
private fun textWeight(state: OutlinedButtonState): FontWeight = when (state) {
    OutlinedButtonState.Pressed, OutlinedButtonState.Hover -> FontWeight.Medium
    OutlinedButtonState.Disabled -> FontWeight.Normal
    OutlinedButtonState.Default -> FontWeight.Normal
}
