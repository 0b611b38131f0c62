/*
 * Renders source filter chips in a flow row: an all-sources chip first, then one chip per source,
 * all bound to a shared nullable source id. A click writes that chip's source id into the state,
 * or clears it for the all-sources chip, and every chip's selected flag is derived from the
 * current value.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.network.model.response.investor.InvestorSourceDto
import com.raldenor.feature.investor_cabinet.R

private class SourceChipsContent(
    private val selectedSourceId: MutableState<Int?>,
    private val sources: List<InvestorSourceDto>,
) {
    @Composable
    fun FlowRowScope.SourceChips() {
        val allSources = stringResource(R.string.investor_export_all_sources)
        // A null selection stands for all sources
        PNRedesignChip(
            allSources,
            selected = selectedSourceId.value == null,
            onClick = { selectedSourceId.value = null }
        )
        // Chips follow the list's order; an empty list leaves only the all-sources chip.
        sources.forEach { source ->
            PNRedesignChip(
                localizedSourceName(source),
                selected = selectedSourceId.value == source.sourceId,
                onClick = { selectedSourceId.value = source.sourceId }
            )
        }
    }
}
