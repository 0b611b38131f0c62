package com.raldenor.feature.profile.component

/**
 * Public wallet-sign panel input and command events.
 */
sealed interface MemGuardWalletSignPanelAction {
    /** The address input changed. */
    data class AddressChanged(val value: String) : MemGuardWalletSignPanelAction

    /** The signature input changed. */
    data class SignatureChanged(val value: String) : MemGuardWalletSignPanelAction

    /** Reload the wallet. */
    data object ReloadWallet : MemGuardWalletSignPanelAction

    /** Open the sign-in entry point. */
    data object OpenSignIn : MemGuardWalletSignPanelAction

    /** Open the wallet change flow. */
    data object OpenWalletChange : MemGuardWalletSignPanelAction

    /** Return to purchase. */
    data object ReturnToPurchase : MemGuardWalletSignPanelAction

    /** Request the wallet message to sign. */
    data object GetMessage : MemGuardWalletSignPanelAction

    /** Submit the address and signature for confirmation. */
    data object Confirm : MemGuardWalletSignPanelAction

    /** Re-check the outcome of the current attempt. */
    data object CheckOutcome : MemGuardWalletSignPanelAction
}
