package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNFonts
import kotlin.math.roundToInt

private val ArbitrageClaimHalo = Color(0xFF05C7DD)

private val ArbitrageClaimLightShade = Color(0xFF0F2A2A)

private val ArbitrageClaimCatch = Color(0x4DFFD6B6)

private val ArbitrageClaimCut = Color(0x80000000)

/**
 * Draws the claim orb's optional radial halo (tighter while pressed) and the thin
 * ring just outside the orb, tinted by theme.
 */
private fun DrawScope.drawArbitrageClaimOrbRing(
    halo: Boolean,
    isDark: Boolean,
    pressed: State<Boolean>,
) {
    val radius = size.minDimension / 2f
    if (halo) {
        val reach = radius + (if (pressed.value) 16.dp else 26.dp).toPx()
        drawCircle(
            brush = Brush.radialGradient(
                (radius - 2.dp.toPx()) / reach to ArbitrageClaimHalo.copy(alpha = 0.32f),
                1f to Color.Transparent,
                center = center,
                radius = reach,
            ),
            radius = reach,
        )
    }
    drawCircle(
        color = if (isDark) {
            ArbitrageClaimHalo.copy(alpha = if (halo) 0.16f else 0.08f)
        } else {
            ArbitrageClaimLightShade.copy(alpha = 0.1f)
        },
        radius = radius + 0.5.dp.toPx(),
        style = Stroke(width = 1.dp.toPx()),
    )
}

/**
 * Draws [text] as an engraved label: a dark cut shifted up, a light catch shifted
 * down, and the brushed ink face on top. All layers have their semantics cleared.
 */
@Composable
private fun EngravedArbitrageText(
    text: String,
    alpha: Float,
    fontSize: TextUnit,
    letterSpacing: TextUnit,
    maxLines: Int,
    modifier: Modifier = Modifier,
) {
    val mono = PNFonts.ui
    val style = TextStyle(
        color = Color.Unspecified,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = mono,
        fontFeatureSettings = "tnum, lnum",
        letterSpacing = letterSpacing,
        textAlign = TextAlign.Center,
        lineHeight = fontSize * 1.12f,
    )
    // Later children draw on top, so the ink face must stay last; no layer is announced by
    // accessibility services.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            style = style.copy(color = ArbitrageClaimCut),
            maxLines = maxLines,
            modifier = Modifier
                .offset(y = (-0.75f).dp)
                .clearAndSetSemantics { },
        )
        Text(
            text = text,
            style = style.copy(color = ArbitrageClaimCatch),
            maxLines = maxLines,
            modifier = Modifier
                .offset(y = 0.75f.dp)
                .clearAndSetSemantics { },
        )
        Text(
            text = text,
            style = style.copy(brush = ArbitrageClaimInkBrush, alpha = alpha),
            maxLines = maxLines,
            modifier = Modifier.clearAndSetSemantics { },
        )
    }
}

// Fills the incoming max constraints and places the child centred horizontally,
// with its vertical centre at the given fraction of the height.
private fun Modifier.centerAtFraction(verticalFraction: Float): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(
            constraints.copy(minWidth = 0, minHeight = 0),
        )
        layout(constraints.maxWidth, constraints.maxHeight) {
            val x = (constraints.maxWidth - placeable.width) / 2
            // The child's vertical centre lands at the fraction of the height: a height of 200, a
            // fraction of 0.4 and a child 40 tall give y = 80 − 20 = 60.
            val y = (constraints.maxHeight * verticalFraction - placeable.height / 2f).roundToInt()
            placeable.place(x, y)
        }
    }
