/*
 * Shows a full-screen modal: a blurred, tinted scrim that calls onDismiss when tapped, with a
 * centered rounded block that holds the caller's column content. Colors, shadows and strokes come
 * from theme composition locals. The caller's modifier applies to the block only, never to the
 * scrim. The block takes its own taps, so a tap inside it does not reach the scrim and close the
 * modal.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignShadowColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * The strokeBrush default is read from the theme at the call site, so callers can swap the border
 * gradient while the border width still comes from the theme strokes.
 */
@Composable
fun PNRedesignModal(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    strokeBrush: Brush = LocalPNRedesignStrokes.current.basic,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Reading these locals here means a theme provider higher in the tree restyles the modal
    // without any change to its callers.
    val colors = LocalPNRedesignColors.current
    val shadows = LocalPNRedesignShadowColors.current
    val strokes = LocalPNRedesignStrokes.current
    // One shape is passed to the shadow, the fill and the border so their rounded corners line up;
    // with different shapes, the fill or shadow would show past the border.
    val shape = RoundedCornerShape(PNRedesignRadius.block)

    // Children are drawn in order, so the block sits above the scrim and gets touches first. The
    // scrim uses matchParentSize, so it covers this box without changing its size.
    Box(modifier = Modifier.fillMaxSize()) {
        // Scrim, dismisses on tap
        Box(
            modifier = Modifier
                .matchParentSize()
                .glassBlur(radius = 4.dp, fallbackColor = colors.screenEnd)
                .background(colors.overlayColor.copy(alpha = colors.overlayAlpha))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                ),
        )
        // Modal block, centered
        Column(
            modifier = modifier
                .align(Alignment.Center)
                // Consumes taps so they don't reach the scrim
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                )
                .shadow(
                    elevation = PNRedesignElevation.high,
                    shape = shape,
                    ambientColor = shadows.modal,
                    spotColor = shadows.modal,
                )
                .background(colors.blockFill.copy(alpha = colors.blockFillAlpha), shape)
                .gradientBorder(strokes.width, strokeBrush, shape)
                .padding(
                    horizontal = PNRedesignSpacing.blockPaddingSides,
                    vertical = PNRedesignSpacing.blockPaddingVertical,
                ),
            content = content,
        )
    }
}
