/*
 * Draws one tab per AgentCabinetTab entry, in enum declaration order, and marks as selected the
 * tab equal to the state's activeTab. Clicking a tab only sends a SwitchTab intent to the view
 * model. The highlight moves only once the state holder reports the new activeTab.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab

internal class AgentCabinetTabRowContent(
    private val viewModel: AgentCabinetViewModel,
    private val stateDelegate: State<AgentCabinetState>
) {
    @Composable
    operator fun invoke() {
        AgentCabinetTab.entries.forEach { tab ->
            val isSelected = stateDelegate.value.activeTab == tab
            // Keyed on viewModel and tab, so each tab keeps a stable click lambda across
            // recompositions.
            val onClick: () -> Unit = remember(viewModel, tab) {
                { viewModel.onIntent(AgentCabinetIntent.SwitchTab(tab)) }
            }
            // The when has no else branch, so adding an enum entry stops compilation here until it
            // gets its own label string.
            val label = when (tab) {
                AgentCabinetTab.DASHBOARD -> stringResource(R.string.agent_tab_dashboard)
                AgentCabinetTab.SERVERS -> stringResource(R.string.agent_tab_servers)
                AgentCabinetTab.ORDERS -> stringResource(R.string.agent_tab_orders)
                AgentCabinetTab.REVIEWS -> stringResource(R.string.agent_tab_reviews)
                AgentCabinetTab.TASKS -> stringResource(R.string.agent_tab_tasks)
            }
            PNRedesignTab(isSelected, onClick, label)
        }
    }
}
