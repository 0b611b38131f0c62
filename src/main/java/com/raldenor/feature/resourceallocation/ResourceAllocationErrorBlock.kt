/*
 * Shows the current error from the allocation state as centred error-coloured text, with a
 * full-width retry button under it. Tapping the button sends RetryClicked to the view model.
 * Content is declared on ColumnScope, so it can only be called inside a parent Column, and it
 * stacks its two children in a nested Column.
 */
package com.raldenor.feature.resourceallocation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

private class ResourceAllocationErrorBlock(
    private val colors: PNRedesignColorScheme,
    private val viewModel: ResourceAllocationViewModel,
    private val state: State<ResourceAllocationState>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading state.value here means the text recomposes whenever the state changes; a
            // null error renders as an empty Text rather than removing it.
            Text(
                text = state.value.error.orEmpty(),
                style = PNRedesignTypography.hint,
                color = colors.error,
                textAlign = TextAlign.Center,
            )
            // The click only forwards the intent; clearing the error and retrying are left to the
            // view model.
            PNRedesignButton(
                stringResource(R.string.resource_allocation_retry),
                { viewModel.onIntent(ResourceAllocationIntent.RetryClicked) },
                Modifier.fillMaxWidth(),
            )
        }
    }
}
