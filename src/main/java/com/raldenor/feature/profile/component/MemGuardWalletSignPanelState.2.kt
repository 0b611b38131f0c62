package com.raldenor.feature.profile.component

/**
 * True only when the current state allows the action; the when is exhaustive, so each new action
 * must say which states accept it.
 */
fun MemGuardWalletSignPanelState.accepts(
    action: MemGuardWalletSignPanelAction,
): Boolean = when (action) {
    is MemGuardWalletSignPanelAction.AddressChanged -> this is MemGuardWalletSignPanelState.Address && editable
    is MemGuardWalletSignPanelAction.SignatureChanged -> this is MemGuardWalletSignPanelState.Message
    // Fetching a message is also the retry path out of both expired states.
    MemGuardWalletSignPanelAction.GetMessage ->
        this == MemGuardWalletSignPanelState.Expired ||
            this == MemGuardWalletSignPanelState.PreparationExpired ||
            this is MemGuardWalletSignPanelState.Address && canRequest
    MemGuardWalletSignPanelAction.Confirm ->
        this is MemGuardWalletSignPanelState.Message && canConfirm
    // Rejected while busy, so a running check cannot be restarted.
    MemGuardWalletSignPanelAction.CheckOutcome ->
        this is MemGuardWalletSignPanelState.CheckingOutcome && !busy
    MemGuardWalletSignPanelAction.ReloadWallet ->
        this == MemGuardWalletSignPanelState.WalletReadError ||
            this == MemGuardWalletSignPanelState.DifferentActiveAddress
    MemGuardWalletSignPanelAction.OpenSignIn ->
        this == MemGuardWalletSignPanelState.SignInRequired
    MemGuardWalletSignPanelAction.OpenWalletChange ->
        this == MemGuardWalletSignPanelState.DifferentActiveAddress
    MemGuardWalletSignPanelAction.ReturnToPurchase ->
        this == MemGuardWalletSignPanelState.Confirmed
}
