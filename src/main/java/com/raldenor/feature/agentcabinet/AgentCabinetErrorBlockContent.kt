/*
 * Renders the agent cabinet's error block as a centred column with a fixed heading, the current
 * error text from shared state, and a retry button. The class receives a palette, the view model
 * and a state holder when it is built. Each call reads stateDelegate.value inside composition, so
 * the text follows the latest state on recomposition. The retry button calls refreshBalance on the
 * view model.
 */
package com.raldenor.feature.agentcabinet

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
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

internal class AgentCabinetErrorBlockContent(
    private val palette: Palette,
    private val viewModel: AgentCabinetViewModel,
    private val stateDelegate: State<AgentCabinetState>
) {
    // Content of the surrounding block; the scope itself is not used.
    @Composable
    operator fun invoke(sub: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.agent_error_loading),
                color = palette.text,
                style = PNRedesignTypography.blockName
            )
            val stateError = stateDelegate.value.error
            // A null error becomes an empty string, so the second Text is still emitted and the
            // column keeps three spaced children.
            val error = stateError ?: ""
            Text(
                text = error,
                color = palette.textSecondary,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.hint
            )
            val retryLabel = stringResource(R.string.agent_retry_label)
            // Keyed on viewModel, so the same lambda instance survives recompositions and
            // PNRedesignButton is not handed a fresh onClick each time. Retry only calls
            // refreshBalance.
            val onClick: () -> Unit = remember(viewModel) {
                { viewModel.refreshBalance() }
            }
            PNRedesignButton(retryLabel, onClick)
        }
    }
}
