package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import kotlin.ranges.coerceAtLeast

// Lays out the metrics in rows of `columns` cells; a short last row is padded with spacers.
@Composable
private fun ArbitrageInstrumentGrid(metrics: List<ArbitrageDashboardMetric>, columns: Int = 2) {
    // chunked throws on a size of zero or less, so columns below 1 fall back to one column.
    val safeColumns = columns.coerceAtLeast(1)

    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        metrics.chunked(safeColumns).forEach { rowMetrics ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top
            ) {
                rowMetrics.forEach { metric -> ArbitrageInstrument(metric, Modifier.weight(1f)) }
                // Spacers take the missing cells' weight so a short last row keeps full-row
                // widths; 5 metrics in 2 columns leave one metric plus one spacer, keeping it half
                // width.
                repeat(safeColumns - rowMetrics.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
