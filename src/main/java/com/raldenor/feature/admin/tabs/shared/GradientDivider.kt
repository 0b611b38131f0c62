/*
 * Draws a full-width horizontal rule, 1.dp tall, filled with the semantic theme's subtle border
 * color.
 */
package com.raldenor.feature.admin.tabs.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNSemanticTheme

/** Subtle divider */
@Composable
fun GradientDivider() {
    val semantic = PNSemanticTheme.colors
    // The Box has no content, so its size comes only from the width and height modifiers, and its
    // color comes only from the background.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(semantic.borderSubtle)
    )
}
