package com.raldenor.core.designsystem.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.MiningGreen
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.delay

/**
 * A ticking balance counter.
 *
 * Shows [value] and, while mining with a positive [hourlyRate], increases the displayed
 * value every tick. The text is drawn with a horizontal gradient (cyan to green by default).
 */
@Composable
fun PNMiningCounter(
    value: BigDecimal,
    hourlyRate: Double,
    isMining: Boolean,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = MaterialTheme.typography.displaySmall.copy(
        fontWeight = FontWeight.Bold,
        fontFamily = PNFonts.ui,
        fontFeatureSettings = "tnum, lnum",
    ),
    gradientColors: List<Color> = emptyList(),
) {
    // An empty list falls back to cyan-to-green, so callers never get an uncoloured gradient by
    // default.
    val colors = LocalPNRedesignColors.current
    val effectiveGradientColors = gradientColors.ifEmpty {
        listOf(colors.primaryCyan, MiningGreen)
    }

    // Currently displayed value
    var displayValue by remember { mutableStateOf(value) }

    // Reset to the new balance whenever it changes
    LaunchedEffect(value) {
        // A new balance discards every increment added so far; the ticks start again from the
        // fresh value.
        displayValue = value
    }

    // Ticking animation while mining, ~20 ticks per second
    LaunchedEffect(isMining, hourlyRate) {
        // Changing isMining or hourlyRate cancels this loop and starts a new one, so it stops
        // without checking any flag.
        while (isMining && hourlyRate > 0) {
            delay(50) // ~20fps
            // For example, 72 per hour gives 72 / 3600 / 20 = 0.001 per tick. Slow ticks are not
            // made up, so the shown value can fall behind.
            val increment = hourlyRate / 3600.0 / 20.0 // per tick
            displayValue = displayValue + BigDecimal.valueOf(increment)
        }
    }

    // Format with a space as thousands separator (8 000 000 012)
    val formatted by remember(isMining) {
        // Keyed on isMining so the number of decimals switches; it also updates whenever
        // displayValue changes.
        derivedStateOf {
            formatMiningBalance(displayValue, isMining)
        }
    }

    Text(
        text = formatted,
        style = if (effectiveGradientColors.size >= 2) {
            textStyle.copy(
                brush = Brush.horizontalGradient(
                    colors = effectiveGradientColors,
                ),
            )
        } else {
            textStyle
        },
        modifier = modifier,
        maxLines = 1,
    )
}

/**
 * Format a balance for the mining counter.
 * Integer part uses a space as thousands separator; active mode uses 9 decimals, idle mode 2.
 */
private fun formatMiningBalance(value: BigDecimal, isMining: Boolean = true): String {
    val decimals = if (isMining) 9 else 2
    // toPlainString always uses "." as the decimal point, which the split below depends on.
    val formatted = value.setScale(decimals, RoundingMode.HALF_UP).toPlainString()
    val parts = formatted.split(".")
    // For example, "8000000012" is reversed, cut into threes, joined with spaces and reversed back
    // to "8 000 000 012".
    val intPart = parts[0].reversed().chunked(3).joinToString(" ").reversed()
    val decPart = if (parts.size > 1) parts[1] else "0".repeat(decimals)
    return "$intPart.$decPart"
}
