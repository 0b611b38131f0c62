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
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.modifier.innerShadow
import com.raldenor.core.designsystem.theme.Button3DShadowSpec
import com.raldenor.core.designsystem.theme.DarkButton3DShadowSpec
import com.raldenor.core.designsystem.theme.DefaultButton3DShadowSpec
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignShadowColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.gradientMinus17
import com.raldenor.core.designsystem.theme.gradientVertical

/**
 * Redesign text button. Primary3D, Danger, Warning and Success draw the 3D button; Secondary,
 * Ghost and Icon draw PNRedesignOutlinedButton and Text draws PNRedesignTextButton.
 * label is another name for text, and loading for isLoading. Loading counts as disabled.
 */
@Composable
fun PNRedesignButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: PNRedesignButtonVariant = PNRedesignButtonVariant.Primary3D,
    size: PNRedesignButtonSize = PNRedesignButtonSize.Md,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    loading: Boolean = false,
    label: String? = null,
) {
    val buttonText = label ?: text
    val busy = isLoading || loading
    when (variant) {
        PNRedesignButtonVariant.Secondary, PNRedesignButtonVariant.Ghost, PNRedesignButtonVariant.Icon ->
            PNRedesignOutlinedButton(buttonText, onClick, modifier, variant, size, enabled, busy)
        PNRedesignButtonVariant.Text ->
            PNRedesignTextButton(buttonText, onClick, modifier, size, enabled, busy)
        PNRedesignButtonVariant.Primary3D, PNRedesignButtonVariant.Danger,
        PNRedesignButtonVariant.Warning, PNRedesignButtonVariant.Success ->
            PNRedesign3DButton(buttonText, onClick, modifier, variant, size, enabled, busy)
    }
}

@Composable
private fun PNRedesign3DButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    variant: PNRedesignButtonVariant,
    size: PNRedesignButtonSize,
    enabled: Boolean,
    isLoading: Boolean,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shadows = LocalPNRedesignShadowColors.current
    val shadowSpec: Button3DShadowSpec = if (colors.isDark) DarkButton3DShadowSpec else DefaultButton3DShadowSpec
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val effectiveEnabled = enabled && !isLoading
    val metrics = size.metrics()

    // Disabled wins over pressed, and pressed over focused; focus is drawn with the Hover look.
    val state = when {
        !effectiveEnabled -> ButtonState.Disabled
        isPressed -> ButtonState.Pressed
        isFocused -> ButtonState.Hover
        else -> ButtonState.Default
    }
    val set = colorSet(variant, colors, strokes)
    val textColor by animateColorAsState(
        targetValue = when (state) {
            ButtonState.Disabled -> colors.disabledDark
            ButtonState.Pressed -> set.textPressed
            else -> colors.textPrimary
        },
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "button3dText",
    )

    val outerShape = RoundedCornerShape(PNRedesignRadius.buttonOuter)
    val innerShape = RoundedCornerShape(PNRedesignRadius.buttonInner)
    val dropShadow = when (state) {
        ButtonState.Disabled -> shadows.disabled.copy(alpha = shadows.shadowAlpha)
        ButtonState.Default -> set.dropShadowAccent.copy(alpha = shadows.shadowAlpha)
        else -> set.accentShadow.copy(alpha = 0.56f)
    }
    val outerFill = when (state) {
        ButtonState.Disabled -> gradientVertical(colors.disabledLight, colors.screenStart)
        ButtonState.Default -> gradientVertical(colors.screenStart, set.outerFillDefaultEnd)
        else -> gradientVertical(colors.screenStart, set.outerFillActiveEnd)
    }
    val outerStroke = when (state) {
        ButtonState.Disabled -> strokes.disabled
        ButtonState.Pressed -> strokes.accent
        else -> set.outerStrokeDefault
    }
    val innerTop = if (colors.isDark) colors.tintIce else colors.tintFrost
    val innerStroke = when (state) {
        ButtonState.Disabled -> gradientVertical(colors.disabledLight, colors.screenStart)
        ButtonState.Pressed -> gradientVertical(innerTop, set.innerStrokePressedEnd)
        else -> gradientVertical(innerTop, colors.screenStart)
    }

    // Same layering as PNRedesignIconButton: drop shadow, fill, border and inner shadow on the
    // outer shape; the inner box holds the label and takes the clicks.
    Box(
        modifier = modifier
            .shadow(PNRedesignElevation.medium, outerShape, ambientColor = dropShadow, spotColor = dropShadow)
            .background(outerFill, outerShape)
            .gradientBorder(strokes.width, outerStroke, outerShape)
            .innerShadow(
                outerShape,
                color = if (state == ButtonState.Disabled) shadows.disabled.copy(alpha = 0.56f) else shadows.buttonInner.copy(alpha = 0.56f),
                blur = shadowSpec.outerInnerBlur,
                offsetY = shadowSpec.outerInnerOffsetY,
            )
            .padding(4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(gradientVertical(innerTop, colors.screenStart), innerShape)
                .gradientBorder(strokes.innerWidth, innerStroke, innerShape)
                .innerShadow(
                    innerShape,
                    color = shadows.innerHighlight,
                    blur = shadowSpec.innerTopBlur,
                    offsetY = shadowSpec.innerTopOffsetY,
                ),
        )
        Box(
            modifier = Modifier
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
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = set.textPressed,
                    strokeWidth = 2.dp,
                )
            } else {
                val style = if (size == PNRedesignButtonSize.Sm) PNRedesignTypography.hint else PNRedesignTypography.blockName
                Text(
                    text = text,
                    color = textColor,
                    style = style.copy(
                        fontWeight = if (state == ButtonState.Pressed || state == ButtonState.Hover) FontWeight.Medium else FontWeight.Normal,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Primary3D follows the brand accents; the semantic variants take their own colour.
 */
private fun colorSet(
    variant: PNRedesignButtonVariant,
    colors: PNRedesignColorScheme,
    strokes: PNRedesignStrokeScheme,
): Button3DColorSet {
    val accent: Color = when (variant) {
        PNRedesignButtonVariant.Danger -> colors.error
        PNRedesignButtonVariant.Warning -> colors.warning
        PNRedesignButtonVariant.Success -> colors.success
        else -> colors.primaryCyan
    }
    val stroke: Brush = when (variant) {
        PNRedesignButtonVariant.Danger -> gradientMinus17(colors.error, colors.dangerStrokeEnd)
        PNRedesignButtonVariant.Warning -> gradientMinus17(colors.warning, colors.primaryCyan)
        PNRedesignButtonVariant.Success -> gradientMinus17(colors.success, colors.primaryCyan)
        else -> strokes.bright
    }
    return Button3DColorSet(
        outerFillDefaultEnd = if (variant == PNRedesignButtonVariant.Primary3D) colors.tintSky else accent.copy(alpha = 0.24f),
        outerFillActiveEnd = if (variant == PNRedesignButtonVariant.Primary3D) colors.tintAqua else accent.copy(alpha = 0.36f),
        outerStrokeDefault = stroke,
        innerStrokePressedEnd = if (variant == PNRedesignButtonVariant.Primary3D) colors.tintMint else accent,
        dropShadowAccent = colors.shadowColor,
        accentShadow = accent,
        textPressed = if (variant == PNRedesignButtonVariant.Primary3D) colors.secondaryLime else accent,
    )
}
