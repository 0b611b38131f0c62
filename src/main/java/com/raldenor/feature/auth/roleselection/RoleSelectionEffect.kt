/*
 * Lists the one-off outcomes the role selection flow can emit: navigating to a mode or to the
 * exchange, or showing an error.
 */
package com.raldenor.feature.auth.roleselection

import com.raldenor.core.data.datastore.NodeMode

sealed class RoleSelectionEffect {
    data class NavigateToMode(val mode: NodeMode) : RoleSelectionEffect()
    data object ShowExchangeEntryError : RoleSelectionEffect()
    data object NavigateToExchange : RoleSelectionEffect()
    /**
     * Carries the sync error text as a plain string.
     */
    data class ShowSyncError(val message: String) : RoleSelectionEffect()
}
