/*
 * Draws a full-width rounded card. The caller's modifier is extended with a shadow, a clip to the
 * block radius and an optional gradient border. Inside, a Box puts a blurred, tinted fill behind a
 * Column that holds the caller's content. With a title, the title sits above the content with a
 * small gap between them; without one, the content is padded on every side. Colors and strokes
 * come from composition locals, so the block follows whatever redesign theme values are provided
 * above it.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * RaldeNor redesign — bloque contenedor “glass”.
 *
 * Orden de apilado: sombra de caja → [clip] al radio del bloque → borde gradiente →
 * fondo (capa blur de 4 dp + color bloque).
 */
@Composable
fun PNRedesignBlock(
    modifier: Modifier = Modifier,
    strokeBrush: Brush? = null,
    showBorder: Boolean = true,
    title: String? = null,
    titleMaxLines: Int = 1,
    content: @Composable ColumnScope.() -> Unit,
) {
    // These values are read from composition locals, so they match the redesign colors and strokes
    // provided higher in the tree.
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // A brush passed by the caller replaces the theme's basic stroke, but it is drawn only when
    // showBorder is true.
    val effectiveStroke = strokeBrush ?: strokes.basic
    // The shadow, the clip and the border all use this one shape, so their corners line up.
    val shape = RoundedCornerShape(PNRedesignRadius.block)

    // The caller's modifier comes first, so anything it sets applies outside the shadow, and
    // fillMaxWidth is always appended after it.
    val shellModifier = modifier
        .fillMaxWidth()
        .shadow(
            elevation = PNRedesignElevation.medium,
            shape = shape,
            ambientColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
            spotColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
        )
        .clip(shape)
        .then(
            if (showBorder) {
                Modifier.gradientBorder(
                    width = strokes.width,
                    brush = effectiveStroke,
                    shape = shape,
                )
            } else {
                // The empty Modifier leaves the chain unchanged when the border is hidden.
                Modifier
            },
        )

    // The outer Box takes its size from the content column. The background layer uses
    // matchParentSize, so it fills that size without changing how the Box is measured.
    Box(modifier = shellModifier, contentAlignment = Alignment.TopStart) {
        // Fondo + blur “glass”
        Box(
            modifier = Modifier
                .matchParentSize()
                .glassBlur(radius = 4.dp)
                .background(colors.blockFill.copy(alpha = colors.blockFillAlpha)),
        )
        // The two branches differ only in where padding goes around the title and the content.
        if (title != null) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This call adds only top padding to the title and no side padding.
                PNRedesignBlockTitle(
                    title = title,
                    modifier = Modifier.padding(top = PNRedesignSpacing.blockPaddingVertical),
                    maxLines = titleMaxLines,
                )
                Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                // The content is padded on the sides and bottom but not the top, because the
                // spacer already separates it from the title.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = PNRedesignSpacing.blockPaddingSides,
                            end = PNRedesignSpacing.blockPaddingSides,
                            bottom = PNRedesignSpacing.blockPaddingVertical,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = content,
                )
            }
        } else {
            // Without a title, the content gets the vertical padding at both top and bottom.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = PNRedesignSpacing.blockPaddingSides,
                        vertical = PNRedesignSpacing.blockPaddingVertical,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}
