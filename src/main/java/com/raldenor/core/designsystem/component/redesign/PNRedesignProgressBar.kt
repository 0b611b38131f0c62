/*
 * Draws a themed horizontal progress bar, with an optional caption row above it holding a label, a
 * percentage, or both. The incoming progress is clamped to 0..1 and animated with a spring. That
 * one animated value drives both the percentage text and the filled width, so the two move
 * together. Colors come from the redesign theme's composition local, read once per composition.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun PNRedesignProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    label: String? = null,
    showPercentage: Boolean = true,
) {
    // Clamping happens before animating, so input like 1.4 settles at 1f and -0.2 at 0f; the fill
    // never runs past the track and the text stays within 0% to 100%.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = spring(stiffness = 400f),
        label = "progress",
    )
    val colors = LocalPNRedesignColors.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // When there is no label and the percentage is hidden, the row is left out entirely, so
        // the column's 8dp spacing adds no gap above the bar.
        if (label != null || showPercentage) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (label != null) {
                    Text(
                        text = label,
                        color = colors.textPrimary,
                        style = PNRedesignTypography.hint,
                    )
                }
                if (showPercentage) {
                    Text(
                        text = "${(animatedProgress * 100).toInt()}%",
                        color = colors.textNote,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
        val trackColor = colors.tintSky
        val filledBrush = Brush.horizontalGradient(
            0f to colors.tintBright,
            0.66f to colors.primaryCyan,
            1f to colors.tintDeep,
        )
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp),
        ) {
            // The track is drawn first so the fill paints over it. A corner radius of half the
            // height gives both shapes rounded pill ends.
            drawRoundRect(
                color = trackColor,
                size = size,
                cornerRadius = CornerRadius(size.height / 2),
            )
            // For example, a 300px-wide canvas at 0.25 gets a 75px fill. At exactly 0f no fill is
            // drawn, leaving only the track.
            val filledWidth = size.width * animatedProgress
            if (filledWidth > 0f) {
                drawRoundRect(
                    brush = filledBrush,
                    size = Size(filledWidth, size.height),
                    cornerRadius = CornerRadius(size.height / 2),
                )
            }
        }
    }
}
