/*
 * Intents the private VM list screen sends; OpenDetails carries the guest id of the VM to open.
 */
package com.raldenor.feature.privatevm

sealed interface PrivateVmListIntent {
    data object Load : PrivateVmListIntent
    data object Refresh : PrivateVmListIntent
    data class OpenDetails(val guestId: String) : PrivateVmListIntent
    data object DismissError : PrivateVmListIntent
}
