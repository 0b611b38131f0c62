/*
 * Renders the given workload items in list order, one WorkloadDetailItem each, with a medium gap
 * spacer between neighbours.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.feature.dashboard.data.WorkloadItem

@Composable
internal fun WorkloadDetailItems(
    items: List<WorkloadItem>,
    colors: PNRedesignColorScheme
) {
    items.forEachIndexed { index, item ->
        WorkloadDetailItem(item = item, colors = colors)
        // Checking against lastIndex puts spacers only between items: three items get two gaps,
        // one item gets none, and an empty list draws nothing.
        if (index < items.lastIndex) Spacer(Modifier.height(PNRedesignSpacing.gapMedium))
    }
}
