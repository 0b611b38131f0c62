/*
 * Renders one chip per export period option in a flow row, bound to shared mutable state holding
 * the chosen option's value; chips whose value matches show as selected.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip

private class PeriodChipsContent(
    private val periodOptions: List<ExportPeriodOption>,
    private val selectedPeriod: MutableState<String>,
) {
    @Composable
    fun FlowRowScope.PeriodChips() {
        // A click overwrites the stored value, so recomposition moves the selection to this chip.
        periodOptions.forEach { option ->
            PNRedesignChip(
                option.label,
                selected = selectedPeriod.value == option.value,
                onClick = { selectedPeriod.value = option.value }
            )
        }
    }
}
