package com.raldenor.feature.profile.component


/**
 * Closed wallet-sign panel state model.
 */
sealed interface MemGuardWalletSignPanelState {
    /** Loading the active wallet. */
    data object LoadingWallet : MemGuardWalletSignPanelState

    /** The wallet could not be read. */
    data object WalletReadError : MemGuardWalletSignPanelState

    /** Address entry. */
    data class Address(
        val value: String,
        val editable: Boolean,
        val canRequest: Boolean,
        val error: Int? = null,
        val notice: Int? = null,
    ) : MemGuardWalletSignPanelState

    /** Sign-in is required. */
    data object SignInRequired : MemGuardWalletSignPanelState

    /** The active wallet address differs from the entered one. */
    data object DifferentActiveAddress : MemGuardWalletSignPanelState

    /** Requesting the message to sign. */
    data object RequestingMessage : MemGuardWalletSignPanelState

    /** The message is displayed with the signature input. */
    data class Message(
        val text: String,
        val signature: String,
        val canConfirm: Boolean,
        val error: Int? = null,
        val notice: Int? = null,
    ) : MemGuardWalletSignPanelState

    /** Confirmation in progress. */
    data object Confirming : MemGuardWalletSignPanelState

    /** Checking the outcome of an attempt. */
    data class CheckingOutcome(
        val busy: Boolean,
        val error: Int? = null,
    ) : MemGuardWalletSignPanelState

    /** Confirmation completed. */
    data object Confirmed : MemGuardWalletSignPanelState

    /** The attempt expired. */
    data object Expired : MemGuardWalletSignPanelState

    /** Preparation expired. */
    data object PreparationExpired : MemGuardWalletSignPanelState
}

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
