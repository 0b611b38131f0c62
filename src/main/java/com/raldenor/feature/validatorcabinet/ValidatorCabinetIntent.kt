/*
 * Defines the closed set of user actions for the validator cabinet screen, so a `when` over them
 * can be exhaustive. Cases that carry data are data classes, and payload-free actions are
 * singleton data objects.
 */
package com.raldenor.feature.validatorcabinet

sealed interface ValidatorCabinetIntent {
    data class SelectTab(val tab: ValidatorCabinetTab) : ValidatorCabinetIntent
    /**
     * Connect and disconnect identify the node only by its blockchainId string.
     */
    data class ConnectNode(val blockchainId: String) : ValidatorCabinetIntent
    data class DisconnectNode(val blockchainId: String) : ValidatorCabinetIntent
    data object RefreshBalance : ValidatorCabinetIntent
    data object RefreshDistributedLedger : ValidatorCabinetIntent
    data object ToggleTheme : ValidatorCabinetIntent
    data object OpenWithdraw : ValidatorCabinetIntent
    data object CloseWithdraw : ValidatorCabinetIntent
    data object OpenSettings : ValidatorCabinetIntent
    data object CloseSettings : ValidatorCabinetIntent
    data object SaveSettings : ValidatorCabinetIntent
    /**
     * Each settings edit carries one field's new value, separate from SaveSettings.
     */
    data class UpdateSettingsAutoUpdate(val enabled: Boolean) : ValidatorCabinetIntent
    /**
     * Nothing here limits the range of valueGb.
     */
    data class UpdateSettingsStorageLimit(val valueGb: Int) : ValidatorCabinetIntent
    data class UpdateDistributedLedgerStorage(val enabled: Boolean) : ValidatorCabinetIntent
    data class UpdateDistributedLedgerValidation(val enabled: Boolean) : ValidatorCabinetIntent
}
