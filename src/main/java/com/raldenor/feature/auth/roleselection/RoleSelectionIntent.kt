/*
 * Enumerates the actions the role selection screen can send: picking a mode, continuing, skipping,
 * opening the exchange, dismissing an error or retrying the sync.
 */
package com.raldenor.feature.auth.roleselection

import com.raldenor.core.data.datastore.NodeMode

sealed class RoleSelectionIntent {
    data class RoleTapped(val mode: NodeMode) : RoleSelectionIntent()
    data object ContinueClicked : RoleSelectionIntent()
    data object SkipClicked : RoleSelectionIntent()
    data object ExchangeTapped : RoleSelectionIntent()
    data object DismissError : RoleSelectionIntent()
    data object RetrySync : RoleSelectionIntent()
    /**
     * Carries a NodeMode, as RoleTapped does.
     */
    data class ModeSelected(val mode: NodeMode) : RoleSelectionIntent()
}
