/*
 * A sealed set of cabinet outcomes, so an exhaustive when over CabinetEffect must handle each of
 * its six cases.
 */
package com.raldenor.feature.customercabinet

sealed interface CabinetEffect {
    data class ShowSuccess(val messageRes: Int, val long: Boolean = false) : CabinetEffect
    /**
     * The args strings travel alongside messageRes, and both args and long have defaults, so
     * callers may pass only the resource id.
     */
    data class ShowError(
        val messageRes: Int,
        val args: List<String> = emptyList(),
        val long: Boolean = false,
    ) : CabinetEffect
    data class ApiKeyCreated(val fullKey: String) : CabinetEffect
    data class NavigateToTerminal(val serverId: String) : CabinetEffect
    data object TransferSuccess : CabinetEffect
    data object NavigateToTopUp : CabinetEffect
}
