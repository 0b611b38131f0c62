package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNFonts
import java.text.DecimalFormat
import java.util.Locale

// One dashboard metric with an animated count-up value.
@Composable
private fun ProviderDashboardMetricCard(
    label: String,
    value: Double,
    decimals: Int,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    val cardPalette = rememberProviderBalanceCardPalette()
    // The animation runs in Float, so the shown value has Float precision of about 7 significant
    // digits.
    val animatedValue by animateFloatAsState(
        targetValue = value.toFloat(),
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "dashboardMetricCountUp",
    )

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(cardPalette.surfaceColor2.copy(alpha = 0.52f))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = label,
            color = cardPalette.textSecondary,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = formatDashboardMetricNumber(animatedValue.toDouble(), decimals),
            color = accent,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = PNFonts.ui,
                fontFeatureSettings = "tnum, lnum",
            ),
            maxLines = 1,
        )
    }
}

// Fixed decimals, space as thousands separator and '.' as decimal separator.
private fun formatDashboardMetricNumber(value: Double, decimals: Int): String {
    // Example: 1234567.891 with 2 decimals gives "1 234 567.89".
    val fmt = DecimalFormat().apply {
        minimumFractionDigits = decimals
        maximumFractionDigits = decimals
        isGroupingUsed = true
        groupingSize = 3
        // The getter returns a copy of the symbols, so the edited copy must be assigned back.
        decimalFormatSymbols = decimalFormatSymbols.apply {
            groupingSeparator = ' '
            decimalSeparator = '.'
        }
    }
    return fmt.format(value)
}

// More decimals for tiny amounts, thousands grouping for large ones.
private fun formatDashboardUsdAdaptive(value: Double): String = when {
    // Exact zero, including -0.0, returns early so it shows two decimals instead of "$0.0000".
    value == 0.0 -> "$0.00"
    // Negative values also take this branch. Example: 0.0042 gives "$0.0042".
    value < 0.01 -> String.format(Locale.US, "$%.4f", value)
    // Example: 1234.5 in the next branch gives "$1,234.50".
    value < 1000.0 -> String.format(Locale.US, "$%.2f", value)
    else -> String.format(Locale.US, "$%,.2f", value)
}
