/*
 * Holds the arguments for one call of agentCabinetScreenLambda16 and, on invoke, passes them
 * unchanged along with the composer and Int supplied at call time.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

public class AgentCabinetScreenKtExternalSyntheticLambda16(
    public final val modifier: Modifier,
    public final val palette: Palette,
    public final val subtitle: String,
    public final val label: String,
    public final val color: Long,
    public final val changed: Int,
    public final val changed1: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Typed as Function2 so it fits wherever a (Composer?, Int) -> Unit content lambda is
     * expected, and all fields are forwarded in declaration order.
     */
    public override operator fun invoke(composer: Composer?, force: Int) {
        agentCabinetScreenLambda16(modifier, palette, subtitle, label, color, changed, changed1, composer, force)
    }
}
