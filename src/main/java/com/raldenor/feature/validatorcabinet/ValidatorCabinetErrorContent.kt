/*
 * Renders the validator cabinet's error view. It shows a centred column with a fixed
 * loading-failure title, the error message from the shared state, and a retry button that sends a
 * balance-refresh intent to the view model.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Callers render it by invoking the instance; the palette supplies colours, and each composition
 * reads the state holder.
 */
internal class ValidatorCabinetErrorContent(
    private val palette: Palette,
    private val viewModel: ValidatorCabinetViewModel,
    private val stateHolder: State<ValidatorCabinetState>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.validator_error_loading),
                color = palette.text,
                style = PNRedesignTypography.blockName,
            )
            // Reading stateHolder.value subscribes this composition, so a new error recomposes the
            // text. A null error shows an empty string, which still takes a line and keeps the 16
            // dp gaps.
            Text(
                text = stateHolder.value.error ?: "",
                color = palette.textSecondary,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.hint,
            )
            PNRedesignButton(
                stringResource(R.string.validator_retry_label),
                remember(viewModel) {
                    { viewModel.onIntent(ValidatorCabinetIntent.RefreshBalance) }
                },
            )
        }
    }
}
