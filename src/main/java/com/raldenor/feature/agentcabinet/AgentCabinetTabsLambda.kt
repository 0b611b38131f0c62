/*
 * Wraps the agent cabinet tab content as a Compose-callable function that captures the palette,
 * state and callbacks and forwards them to renderTabs when invoked.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.Composer
import com.raldenor.domain.marketplace.model.Order

class AgentCabinetTabsLambda(
    val palette: Palette,
    val state: AgentCabinetState,
    val onRefresh: () -> Unit,
    val onTabSelected: (AgentCabinetTab) -> Unit,
    val onServerAction: (String) -> Unit,
    val onOrderAction: (Order) -> Unit,
    val onPurchase: () -> Unit,
    val `$changed`: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(composer: Composer?, changed: Int) {
        // Passes the captured `$changed`, the composer and the call-time changed value through
        // unchanged.
        renderTabs(palette, state, onRefresh, onTabSelected, onServerAction, onOrderAction, onPurchase, `$changed`, composer, changed)
    }
}
