/*
 * Stores a palette, a flag, seven click callbacks, an error string and two Int values. On invoke
 * it hands them, plus the runtime composer and Int, to agentCabinetScreenLambda21 without
 * computing or checking anything.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.Composer

public class AgentCabinetScreenKtExternalSyntheticLambda21(
    public final val palette: Palette,
    public final val plaintextApiKey: Boolean,
    public final val onBack: Function0<Unit>,
    public final val onSelectAgentClick: Function0<Unit>,
    public final val onDashboardClick: Function0<Unit>,
    public final val onServersClick: Function0<Unit>,
    public final val onBidsClick: Function0<Unit>,
    public final val onReviewsClick: Function0<Unit>,
    public final val onTasksClick: Function0<Unit>,
    public final val error: String,
    public final val changed: Int,
    public final val changed1: Int,
) : Function2<Composer?, Int, Unit> {
    public override operator fun invoke(composer: Composer?, force: Int) {
        // The seven callbacks share the type Function0<Unit>, so reordering them here would still
        // compile but wire clicks to the wrong actions.
        agentCabinetScreenLambda21(palette, plaintextApiKey, onBack, onSelectAgentClick, onDashboardClick, onServersClick, onBidsClick, onReviewsClick, onTasksClick, error, changed, changed1, composer, force)
    }
}
