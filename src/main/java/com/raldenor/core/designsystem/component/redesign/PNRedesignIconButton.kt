/*
 * Draws an icon-only button as two nested rounded boxes whose colors, borders, shadows and icon
 * size all follow one interaction state. The composable reads color, stroke and shadow tokens from
 * composition locals and turns the enabled flag plus the press and focus flows of a single
 * interaction source into an IconButtonState. It then asks the private IconButtonState extension
 * functions below for each brush and color. Only the inner box handles clicks, so it is the source
 * of the press and focus changes that drive every visual.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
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
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.modifier.innerShadow
import com.raldenor.core.designsystem.theme.Button3DShadowSpec
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignShadowColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignShadowColors
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme
import com.raldenor.core.designsystem.theme.DarkButton3DShadowSpec
import com.raldenor.core.designsystem.theme.DefaultButton3DShadowSpec
import com.raldenor.core.designsystem.theme.gradientMinus17
import com.raldenor.core.designsystem.theme.gradientVertical

/** Redesign icon-only button. */
@Composable
fun PNRedesignIconButton(
    icon: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: PNRedesignButtonVariant = PNRedesignButtonVariant.Icon,
    size: PNRedesignButtonSize = PNRedesignButtonSize.Md,
    enabled: Boolean = true,
) {
    val tokens = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shadowColors = LocalPNRedesignShadowColors.current
    // The dark spec is chosen from the color scheme's isDark flag, so switching theme tokens also
    // switches the inner-shadow blur and offsets.
    val shadowSpec: Button3DShadowSpec = if (tokens.isDark) DarkButton3DShadowSpec else DefaultButton3DShadowSpec
    // Remembered so the same source survives recomposition; it is handed to the inner clickable,
    // which emits the press and focus interactions collected on the next two lines.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Supplies both icon sizes and the inner box padding for the chosen size.
    val metrics = size.metrics()

    // The order of the branches sets precedence: disabled first, then press, then focus. A button
    // that is both focused and pressed resolves to Pressed, and a disabled button stays Disabled
    // even if an interaction is still reported. Focus, not pointer hover, is what produces the
    // Hover state.
    val state =
        when {
            !enabled -> IconButtonState.Disabled
            isPressed -> IconButtonState.Pressed
            isFocused -> IconButtonState.Hover
            else -> IconButtonState.Default
        }
    // Hover and Pressed both grow the icon to iconSizeActive; the stiff spring makes the change
    // quick but not instant.
    val iconSize by
        animateDpAsState(
            if (state == IconButtonState.Hover || state == IconButtonState.Pressed) metrics.iconSizeActive
            else metrics.iconSizeDefault,
            spring(stiffness = Spring.StiffnessHigh),
            label = "iconSize",
        )
    // Only the tint and icon size animate; the fills, strokes and shadow colors below switch at
    // once when the state changes.
    val iconTint by
        animateColorAsState(
            state.iconTint(variant, tokens),
            spring(stiffness = Spring.StiffnessHigh),
            label = "iconTint",
        )

    // Outer and inner boxes use separate radius tokens, each applied to that box's shadow, fill,
    // border and inner shadow.
    val outerShape = RoundedCornerShape(PNRedesignRadius.buttonOuter)
    val innerShape = RoundedCornerShape(PNRedesignRadius.buttonInner)
    val dropShadowColor = state.dropShadowColor(shadowColors)
    // Modifiers apply in order, so the caller's modifier comes first and the shadow is drawn
    // beneath the gradient fill. The final 8dp padding insets the inner box, leaving the outer
    // fill visible as a ring.
    Box(
        modifier =
            modifier
                .shadow(PNRedesignElevation.medium, outerShape, ambientColor = dropShadowColor, spotColor = dropShadowColor)
                .background(state.outerFill(tokens), outerShape)
                .gradientBorder(strokes.width, state.outerStroke(variant, tokens, strokes), outerShape)
                .innerShadow(
                    outerShape,
                    color = state.outerInnerShadowColor(shadowColors),
                    blur = shadowSpec.outerInnerBlur,
                    offsetY = shadowSpec.outerInnerOffsetY,
                )
                .padding(8.dp),
    ) {
        // This box carries the semantics and click handling, so the 8dp outer ring is outside the
        // tap target, while the metrics padding added after clickable lies inside it. Indication
        // is null, so there is no ripple; press feedback comes only from the state-driven colors
        // and icon size.
        Box(
            modifier =
                Modifier
                    .background(state.innerFill(tokens), innerShape)
                    .gradientBorder(strokes.innerWidth, state.innerStroke(tokens), innerShape)
                    .innerShadow(
                        innerShape,
                        color = shadowColors.innerHighlight,
                        blur = shadowSpec.innerTopBlur,
                        offsetY = shadowSpec.innerTopOffsetY,
                    )
                    .semantics {
                        // The explicit receiver is needed because the function parameter of the
                        // same name shadows the semantics property inside this lambda.
                        this.contentDescription = contentDescription
                        role = Role.Button
                    }
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = enabled,
                        onClick = onClick,
                    )
                    .padding(horizontal = metrics.paddingHorizontal, vertical = metrics.paddingVertical),
            contentAlignment = Alignment.Center,
        ) {
            // Centered by contentAlignment; because its size is the animated value, the inner
            // box's measured size follows the icon as it grows.
            Icon(
                painter = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                tint = iconTint,
            )
        }
    }
}

/**
 * Pressed and Default share the screenStart-to-tintSky gradient; only Hover and Disabled change
 * the outer fill.
 */
private fun IconButtonState.outerFill(colors: PNRedesignColorScheme): Brush =
    when (this) {
        IconButtonState.Disabled -> gradientVertical(colors.disabledLight, colors.screenStart)
        IconButtonState.Hover -> gradientVertical(colors.screenStart, colors.tintAqua)
        else -> gradientVertical(colors.screenStart, colors.tintSky)
    }

/**
 * Hover and Default pick the same stroke for every variant, so focus alone leaves the outer border
 * unchanged. Pressed replaces any variant stroke with strokes.accent. For example, a Danger button
 * shows the error-to-warning gradient until it is pressed, then the accent stroke.
 */
private fun IconButtonState.outerStroke(
    variant: PNRedesignButtonVariant,
    colors: PNRedesignColorScheme,
    strokes: PNRedesignStrokeScheme,
): Brush =
    when (this) {
        IconButtonState.Disabled -> strokes.disabled
        IconButtonState.Hover ->
            when (variant) {
                PNRedesignButtonVariant.Danger -> gradientMinus17(colors.error, colors.warning)
                PNRedesignButtonVariant.Warning -> gradientMinus17(colors.warning, colors.primaryCyan)
                PNRedesignButtonVariant.Success -> gradientMinus17(colors.success, colors.primaryCyan)
                else -> strokes.bright
            }
        IconButtonState.Pressed -> strokes.accent
        IconButtonState.Default ->
            when (variant) {
                PNRedesignButtonVariant.Danger -> gradientMinus17(colors.error, colors.warning)
                PNRedesignButtonVariant.Warning -> gradientMinus17(colors.warning, colors.primaryCyan)
                PNRedesignButtonVariant.Success -> gradientMinus17(colors.success, colors.primaryCyan)
                else -> strokes.bright
            }
    }

/**
 * Every enabled state uses the same inner fill. Only its top color depends on the theme: tintIce
 * in dark mode and tintFrost in light.
 */
private fun IconButtonState.innerFill(colors: PNRedesignColorScheme): Brush =
    when (this) {
        IconButtonState.Disabled -> gradientVertical(colors.disabledLight, colors.screenStart)
        else -> gradientVertical(if (colors.isDark) colors.tintIce else colors.tintFrost, colors.screenStart)
    }

private fun IconButtonState.innerStroke(colors: PNRedesignColorScheme): Brush =
    when (this) {
        IconButtonState.Disabled -> gradientVertical(colors.disabledLight, colors.screenStart)
        // Pressing is the only interaction that changes the inner border, ending the gradient at
        // tintMint instead of screenStart.
        IconButtonState.Pressed ->
            gradientVertical(if (colors.isDark) colors.tintIce else colors.tintFrost, colors.tintMint)
        else -> gradientVertical(if (colors.isDark) colors.tintIce else colors.tintFrost, colors.screenStart)
    }

/**
 * Hover and Pressed use a fixed 0.56 alpha, while Default and Disabled take the theme's
 * shadowAlpha. Whether the shadow strengthens or fades on interaction therefore depends on that
 * theme value.
 */
private fun IconButtonState.dropShadowColor(shadows: PNRedesignShadowColors): Color =
    when (this) {
        IconButtonState.Disabled -> shadows.disabled.copy(alpha = shadows.shadowAlpha)
        IconButtonState.Hover, IconButtonState.Pressed -> shadows.buttonDrop.copy(alpha = 0.56f)
        IconButtonState.Default -> shadows.buttonDrop.copy(alpha = shadows.shadowAlpha)
    }

/**
 * Alpha is fixed at 0.56 in every state; only the base color differs for Disabled.
 */
private fun IconButtonState.outerInnerShadowColor(shadows: PNRedesignShadowColors): Color =
    when (this) {
        IconButtonState.Disabled -> shadows.disabled.copy(alpha = 0.56f)
        else -> shadows.buttonInner.copy(alpha = 0.56f)
    }

/**
 * Danger, Warning and Success keep their own tint whether pressed or not, while other variants
 * switch to secondaryLime when pressed. For example, an Icon variant is tintDeep at rest and on
 * focus, secondaryLime while pressed, and disabledDark when disabled.
 */
private fun IconButtonState.iconTint(variant: PNRedesignButtonVariant, colors: PNRedesignColorScheme): Color =
    when (this) {
        IconButtonState.Disabled -> colors.disabledDark
        IconButtonState.Pressed ->
            when (variant) {
                PNRedesignButtonVariant.Danger -> colors.error
                PNRedesignButtonVariant.Warning -> colors.warning
                PNRedesignButtonVariant.Success -> colors.success
                else -> colors.secondaryLime
            }
        else ->
            when (variant) {
                PNRedesignButtonVariant.Danger -> colors.error
                PNRedesignButtonVariant.Warning -> colors.warning
                PNRedesignButtonVariant.Success -> colors.success
                // Ghost and Icon get their own resting tints; any other variant falls back to
                // textPrimary.
                PNRedesignButtonVariant.Ghost -> colors.textNote
                PNRedesignButtonVariant.Icon -> colors.tintDeep
                else -> colors.textPrimary
            }
    }
