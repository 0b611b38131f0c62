/*
 * The user actions as a closed set of values: a load keyed by a guest id, a refresh, two error
 * dismissals, and show, dismiss and confirm steps for both enabling and disabling rescue.
 */
package com.raldenor.feature.privatevm

sealed interface PrivateVmDetailsIntent {
    data class Load(val guestId: String) : PrivateVmDetailsIntent
    data object Refresh : PrivateVmDetailsIntent
    data object DismissError : PrivateVmDetailsIntent
    data object DismissRescueError : PrivateVmDetailsIntent
    data object ShowEnableRescueConfirm : PrivateVmDetailsIntent
    data object DismissEnableRescueConfirm : PrivateVmDetailsIntent
    data object ConfirmEnableRescue : PrivateVmDetailsIntent
    data object ShowDisableRescueConfirm : PrivateVmDetailsIntent
    data object DismissDisableRescueConfirm : PrivateVmDetailsIntent
    data object ConfirmDisableRescue : PrivateVmDetailsIntent
}
