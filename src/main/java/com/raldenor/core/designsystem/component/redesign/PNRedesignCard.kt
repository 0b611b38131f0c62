package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius

/**
 * Plain glass card without padding (the caller pads its content); clickable when onClick is
 * given.
 */
@Composable
fun PNRedesignCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shape = RoundedCornerShape(PNRedesignRadius.block)
    Column(
        modifier = modifier
            .clip(shape)
            .background(colors.blockFill.copy(alpha = colors.blockFillAlpha), shape)
            .gradientBorder(strokes.width, strokes.basic, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        content = content,
    )
}
