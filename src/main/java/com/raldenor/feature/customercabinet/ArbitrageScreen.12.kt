package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigInteger

// Maps a claim result key to its localized message; unknown keys fall back to the invalid-claim text.
@Composable
private fun arbitrageClaimMessage(key: String?): String? {
    // No key means no message, not the invalid-claim fallback.
    return when (key) {
        null -> null
        "arbitrage_trading_paused" -> stringResource(R.string.arbitrage_trading_paused)
        "arbitrage_result_unknown" -> stringResource(R.string.arbitrage_result_unknown)
        "arbitrage_risk_denied" -> stringResource(R.string.arbitrage_risk_denied)
        "arbitrage_not_executed_gas_missing" -> stringResource(R.string.arbitrage_not_executed_gas_missing)
        "arbitrage_not_executed_asset_missing" -> stringResource(R.string.arbitrage_not_executed_asset_missing)
        "arbitrage_not_executed_consumed" -> stringResource(R.string.arbitrage_not_executed_consumed)
        "arbitrage_not_executed_not_profitable" -> stringResource(R.string.arbitrage_not_executed_not_profitable)
        "arbitrage_not_executed_overloaded" -> stringResource(R.string.arbitrage_not_executed_overloaded)
        "arbitrage_not_executed_stale" -> stringResource(R.string.arbitrage_not_executed_stale)
        "arbitrage_claim_invalid" -> stringResource(R.string.arbitrage_claim_invalid)
        else -> stringResource(R.string.arbitrage_claim_invalid)
    }
}

/**
 * Label and value split the row 45/55.
 */
@Composable
private fun ArbitrageMetric(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapXSmall),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            label,
            modifier = Modifier.weight(0.45f),
            color = colors.textNote,
            style = PNRedesignTypography.hint
        )
        Text(
            value,
            modifier = Modifier.weight(0.55f),
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = PNRedesignTypography.hint
        )
    }
}

/**
 * Converts basis points to a percent. 1250 gives "12.50% (1250 bps)" and 5 gives "0.05%". Trailing
 * zeros are kept here, unlike formatArbitrageShare.
 */
private fun formatArbitrageBps(value: Int, includeRaw: Boolean = true): String {
    // Zero and negative values show a dash rather than 0%.
    if (value <= 0) return "—"
    val whole = value / 100
    val fraction = value % 100
    val format = if (fraction == 0) {
        "$whole%"
    } else {
        "$whole.${fraction.toString().padStart(2, '0')}%"
    }
    return if (includeRaw) "$format ($value bps)" else format
}

// Formats value/total as a percentage with at most two decimals, trailing zeros dropped.
private fun formatArbitrageShare(value: String, total: String): String {
    val amount = value.toBigIntegerOrNull() ?: return "—"
    val denominator = total.toBigIntegerOrNull() ?: return "—"
    // A zero denominator would make divide throw, and negative amounts are not shown, so both
    // become a dash.
    if (amount < BigInteger.ZERO || denominator <= BigInteger.ZERO) return "—"
    // Truncates toward zero, so 1 of 3 gives 3333 and shows 33.33%.
    val scaledBasisPoints = amount.multiply(BigInteger.valueOf(10_000)).divide(denominator)
    val whole = scaledBasisPoints.divide(BigInteger.valueOf(100))
    // The padded remainder keeps 5 as "05" (0.05%), while 50 trims to "5" (12.5%) and 0 trims to
    // blank (12%).
    val fraction = scaledBasisPoints.remainder(BigInteger.valueOf(100)).toString()
        .padStart(2, '0')
        .trimEnd('0')
    return if (fraction.isBlank()) "$whole%" else "$whole.$fraction%"
}
