package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes

/**
 * Full-width hairline drawn with the theme's light stroke gradient, at the stroke's inner width.
 */
@Composable
fun PNRedesignGradientDivider(modifier: Modifier = Modifier) {
    val strokes = LocalPNRedesignStrokes.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(strokes.innerWidth)
            .background(strokes.light),
    )
}
