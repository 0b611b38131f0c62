/*
 * Draws a numeric count badge on a gradient pill and a container that pins a badge slot to the
 * top-end corner of other content. PNRedesignBadge caps the shown number at maxCount, with colors
 * from LocalPNRedesignColors and radius and label style from the redesign theme objects.
 * PNRedesignBadgedBox places content first and the badge slot second, so the badge paints over it.
 * The previews show badges around the cap and a badged box with and without a badge.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun PNRedesignBadge(
    count: Int,
    modifier: Modifier = Modifier,
    maxCount: Int = 99
) {
    val colors = LocalPNRedesignColors.current
    // The test is strictly greater than, so with the default cap count 99 shows "99" and 150 shows
    // "99+"; zero still renders a "0" badge.
    val displayText = if (count > maxCount) "$maxCount+" else count.toString()

    val shape = RoundedCornerShape(PNRedesignRadius.small)
    // With no start or end given, the gradient runs from the top-left to the bottom-right of the
    // badge's drawn area.
    val gradient = Brush.linearGradient(
        colors = listOf(colors.primaryCyan, colors.secondaryLime)
    )

    // Background comes before padding, so the gradient covers the padding too, and the 20dp
    // minimum includes that padding, keeping a single digit at least a 20dp pill.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
            .background(brush = gradient, shape = shape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = displayText,
            style = PNRedesignTypography.label.copy(
                color = colors.screenStart,
                fontSize = 12.sp
            )
        )
    }
}

@Composable
fun PNRedesignBadgedBox(
    badge: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Content is emitted before the badge box, so the badge draws on top.
        content()
        // This wrapper is aligned to the parent's TopEnd corner, so the badge sits inside the
        // content's bounds rather than overhanging them.
        Box(
            modifier = Modifier.align(Alignment.TopEnd),
            contentAlignment = Alignment.TopStart
        ) {
            badge()
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF050917)
@Composable
private fun PreviewBadge() {
    MaterialTheme {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PNRedesignBadge(count = 0)
            PNRedesignBadge(count = 5)
            PNRedesignBadge(count = 42)
            PNRedesignBadge(count = 99)
            // This count exceeds the default cap of 99 and shows the "+" form.
            PNRedesignBadge(count = 150)
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF050917)
@Composable
private fun PreviewBadgedBox() {
    MaterialTheme {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Con badge
            PNRedesignBadgedBox(
                badge = { PNRedesignBadge(count = 5) }
            ) {
                // Contenido ficticio (icono de campana)
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(Color.Gray, CircleShape)
                )
            }

            Spacer(modifier = Modifier.width(24.dp))

            // Sin badge
            PNRedesignBadgedBox(
                badge = { }
            ) {
                // Contenido ficticio
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(Color.Gray, CircleShape)
                )
            }
        }
    }
}
