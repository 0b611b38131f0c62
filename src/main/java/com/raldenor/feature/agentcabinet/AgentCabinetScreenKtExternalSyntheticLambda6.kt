/*
 * Stores the arguments for one call of agentCabinetScreenLambda6, namely an API-key flag, nineteen
 * click callbacks, an error string, the view model and four Int values. It is typed as a
 * (Composer?, Int) -> Unit function. Invoking it forwards every stored value, followed by the
 * composer and Int it receives, in declaration order.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.Composer

/**
 * onTopUpClick and atTopUpClick are separate fields and reach separate parameter positions, so
 * each must be supplied on its own.
 */
public class AgentCabinetScreenKtExternalSyntheticLambda6(
    public final val plaintextApiKey: Boolean,
    public final val onBackPress: Function0<Unit>,
    public final val onTabClick: Function0<Unit>,
    public final val onMarketClick: Function0<Unit>,
    public final val onTopUpClick: Function0<Unit>,
    public final val atTopUpClick: Function0<Unit>,
    public final val onTestChatClick: Function0<Unit>,
    public final val onSettingsClick: Function0<Unit>,
    public final val onCopyAgentId: Function0<Unit>,
    public final val onCopyPaymentEndpoint: Function0<Unit>,
    public final val onCopyModels: Function0<Unit>,
    public final val onListServer: Function0<Unit>,
    public final val onRegisterClick: Function0<Unit>,
    public final val onSendHeartbeat: Function0<Unit>,
    public final val onRefundServer: Function0<Unit>,
    public final val onEditExecutor: Function0<Unit>,
    public final val onPauseClick: Function0<Unit>,
    public final val onResumeClick: Function0<Unit>,
    public final val onUnregisterClick: Function0<Unit>,
    public final val onExtraAction: Function0<Unit>,
    public final val error: String,
    public final val viewModel: AgentCabinetViewModel,
    public final val changed: Int,
    public final val changed1: Int,
    public final val changed2: Int,
    public final val changed3: Int,
) : Function2<Composer?, Int, Unit> {
    public override operator fun invoke(composer: Composer?, force: Int) {
        // No logic runs here, and the call must match the callee's parameter order exactly.
        // Because nineteen arguments share the type Function0<Unit>, a swapped pair still compiles
        // but routes a click to the wrong handler, so any added field needs matching edits to the
        // constructor and this call.
        agentCabinetScreenLambda6(plaintextApiKey, onBackPress, onTabClick, onMarketClick, onTopUpClick, atTopUpClick, onTestChatClick, onSettingsClick, onCopyAgentId, onCopyPaymentEndpoint, onCopyModels, onListServer, onRegisterClick, onSendHeartbeat, onRefundServer, onEditExecutor, onPauseClick, onResumeClick, onUnregisterClick, onExtraAction, error, viewModel, changed, changed1, changed2, changed3, composer, force)
    }
}
