/*
 * Forwards a draft edit to the view model's withDraftForMode with the actor id, mode readiness and
 * requested display mode.
 */
package com.raldenor.feature.customercabinet

internal fun withCurrentDraft(
    viewModel: ReadOnlyOrdersViewModel,
    modeReady: Boolean,
    actorId: String?,
    state: ReadOnlyOrdersState,
    displayMode: OrdersUiMode,
    action: () -> Unit
) {
    viewModel.withDraftForMode(
        actorId = actorId,
        ready = modeReady,
        requestedMode = displayMode,
        update = action
    )
}
