package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldenor.core.data.repository.ArbitragePairRate
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

@Composable
private fun ArbitrageActionZone(
    label: String,
    value: String,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(top = 36.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ArbitrageClaimOrb(label, value, enabled, isLoading, onClick)
    }
}

/** Нормализует публичный порядок пары без скрытого swap баланса: reserve и rate меняются вместе. */
private fun presentArbitragePair(rate: ArbitragePairRate): PresentedArbitragePair {
    // Locale.ROOT keeps matching independent of the device locale.
    val actualBase = rate.baseAssetCode.uppercase(Locale.ROOT)
    val actualQuote = rate.quoteAssetCode.uppercase(Locale.ROOT)
    val preferredIndex = preferredArbitragePairOrder.indexOfFirst { (base, quote) ->
        (actualBase == base && actualQuote == quote) || (actualBase == quote && actualQuote == base)
    }
    val preferred = preferredArbitragePairOrder.getOrNull(preferredIndex)
    val normalized = preferred ?: (actualBase to actualQuote)
    // A pair listed in either direction takes the listed order; the reserves are swapped together
    // with the codes, so quote/base still gives the same price.
    val swapped = actualBase != normalized.first
    return PresentedArbitragePair(
        normalized.first,
        normalized.second,
        if (swapped) rate.quoteReserve else rate.baseReserve,
        if (swapped) rate.baseReserve else rate.quoteReserve,
        rate.status,
        rate.reserveVersion,
        if (preferredIndex >= 0) preferredIndex else preferredArbitragePairOrder.size,
    )
}

fun formatArbitragePairRate(baseReserve: String, quoteReserve: String): String {
    val base = baseReserve.toBigDecimalOrNull() ?: return "—"
    val quote = quoteReserve.toBigDecimalOrNull() ?: return "—"
    // Unparsable, zero or negative reserves show a dash, which also rules out dividing by zero.
    if (base <= BigDecimal.ZERO || quote <= BigDecimal.ZERO) return "—"
    // Quote per base, truncated to 8 places: base 3, quote 1 gives 0.33333333. A positive rate
    // below 1e-8 truncates to zero, shown as "<0.00000001".
    val rate = quote.divide(base, 8, RoundingMode.DOWN)
    return if (rate.compareTo(BigDecimal.ZERO) == 0) "<0.00000001"
    else rate.stripTrailingZeros().toPlainString()
}

/**
 * Keeps up to 8 chars after 'T', so "T12:34:56.789Z" becomes "12:34:56". Without a 'T' the
 * string's first 8 chars are used, and null or blank gives a dash.
 */
fun formatArbitrageUpdatedTime(updatedAt: String?): String =
    (updatedAt ?: "")
        .substringAfter('T', updatedAt ?: "")
        .take(8)
        .ifBlank { "—" }
